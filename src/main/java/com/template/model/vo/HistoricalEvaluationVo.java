/*
 * Carries a term, score and level as strings; Lombok generates accessors.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * Description: 学生个人 首页历史成绩主体内容
 **/
@Data
public class HistoricalEvaluationVo {
    private String term;
    private String scoreNum;
    private String scoreLevel;
}
