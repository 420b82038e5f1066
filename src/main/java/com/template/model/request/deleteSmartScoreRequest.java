/*
 * Carries the score ids for a batch delete. @NotEmpty rejects a null or empty list.
 */
package com.template.model.request;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * 批量删除成绩请求
 */
@Data
public class deleteSmartScoreRequest {
    @NotEmpty(message = "成绩ID不能为空")
    private List<Integer> ids;
}
