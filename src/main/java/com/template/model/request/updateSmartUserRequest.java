/*
 * User edit input made of the add-user fields plus the user id; equals and hashCode include the
 * inherited fields.
 */
package com.template.model.request;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 编辑用户请求: 添加用户请求的字段加用户ID
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class updateSmartUserRequest extends insertSmartUserRequest {
    @NotNull(message = "用户ID不能为空")
    private Integer id;
}
