/*
 * Summary row for one student per term, with name, class and overall score, level and comment.
 */
package com.template.model.evaluate.student;

import lombok.Data;

/**
 * 学生评价
 */
@Data
public class SmartEvaluateStudent {
    private Integer id;
    private String name;
    private String cardNo;
    private String term;
    private String gradeName;
    private String className;
    private String scoreLevel;
    private String scoreComment;
    private Double scoreNum;
    private Integer deleted;
}
