/*
 * Request body pairing a student record id and comment with that student's per-subject scores.
 */
package com.template.model.evaluate.student;

import lombok.Data;

import java.util.List;

/**
 * 学生评分请求
 */
@Data
public class SmartEvaluateSdetailList {
    private Integer id;
    private String scoreComment;
    private List<SmartEvaluateSdetail> scoreList;
}
