/*
 * Request body with a teacher record id, total and lowing scores, and the nested scored items.
 */
package com.template.model.evaluate.teacher;

import lombok.Data;

import java.util.List;

/**
 * 教师评分请求
 */
@Data
public class SimpleEvaluateScore {
    private Integer id;
    private Double totalScore;
    private Double lowingScore;
    private List<SmartEvaluateTdetailList> simpleScoreList;
}
