/*
 * A student with the grade as text and the class as a number.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 学生的年级班级
 */
@Data
public class GradeVo {
    private Integer id;
    private String name;
    private String cardNo;
    private String grade;
    private Integer schoolClass;
}
