/*
 * A student with the outside system's student, grade and class numbers.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 学生及其百胜年级、班级编号
 */
@Data
public class SmartStudentVo {
    private Integer id;
    private String name;
    private String cardNo;
    private Integer identityId;
    private String bsStudentNo;
    private String bsGradeNo;
    private String bsClassNo;
}
