/*
 * One student's score in one subject and exam type. For the semester, grade and class it keeps
 * both the id and the display name, next to the student's number, user id and name.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 成绩
 */
@Data
public class SmartScore {
    private Integer id;
    // 学期名称
    private String semester;
    private Integer semesterId;
    // 年级名称
    private String grade;
    private Integer gradeId;
    // 班级名称
    private String schoolClass;
    private Integer schoolClassId;
    // 学号
    private String cardNo;
    private Integer userId;
    // 学生姓名
    private String name;
    private Integer subjectId;
    // 考试类型id
    private Integer examType;
    private Double score;
}
