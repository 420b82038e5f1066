/*
 * One parent linked to a student, with phone and the relation text in ship.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 学生的家长
 */
@Data
public class AffiliateParentVo {
    private Integer id;
    private String name;
    private String phone;
    private String ship;
}
