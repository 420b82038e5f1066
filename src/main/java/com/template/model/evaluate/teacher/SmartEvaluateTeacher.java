/*
 * One teacher's evaluation per term, carrying the totals and a JSON map from each main item to its
 * score.
 */
package com.template.model.evaluate.teacher;

import lombok.Data;

/**
 * 教师评测: 每学期每位教师一条, evaluateDetail 为 {评分主项: 得分} 的 JSON
 */
@Data
public class SmartEvaluateTeacher {
    private Integer id;
    private String name;
    private String cardNo;
    private String term;
    private String subject;
    private String className;
    private Double totalScore;
    private Double lowingScore;
    /**
     * Stored as a string, for example {"item": 20.0}; it must be parsed to read single item
     * scores.
     */
    private String evaluateDetail;
    private Integer deleted;
}
