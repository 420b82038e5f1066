/*
 * Score edit input made of the add-score fields plus the score id; equals and hashCode include the
 * inherited fields.
 */
package com.template.model.request;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 编辑成绩请求: 添加成绩请求的字段加成绩ID
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class updateScoreRequest extends insertScoreRequest {
    @NotNull(message = "成绩ID不能为空")
    private Integer id;
}
