/*
 * Assigns one time group to many users at once; validation requires the group id and a non-empty
 * id list.
 */
package com.template.model.request;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 批量设置时间组请求
 */
@Data
public class setUserTimeGroupRequest {
    @NotNull(message = "时间组不能为空")
    private Integer timeGroupId;
    @NotEmpty(message = "用户ID不能为空")
    private List<Integer> ids;
}
