/*
 * One student of a class, with card number and the time group as text.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 班级学生明细
 */
@Data
public class ClassUserDetailVo {
    private Integer id;
    private String name;
    private String cardNo;
    private String timeGroup;
}
