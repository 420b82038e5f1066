/*
 * Flat score row. Semester, grade and class each appear as an id and as a text value, while
 * subject and exam type are ids only.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 成绩查询结果
 */
@Data
public class ScorePageVo {
    private Integer id;
    private String semester;
    private Integer semesterId;
    private String grade;
    private Integer gradeId;
    private String schoolClass;
    private Integer schoolClassId;
    private Integer subjectId;
    private Integer examType;
    private String name;
    private Integer userId;
    private String cardNo;
    private Double score;
}
