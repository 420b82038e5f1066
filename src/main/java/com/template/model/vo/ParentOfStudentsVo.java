/*
 * A student bound to a parent, with card number and department id.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 家长绑定的学生
 */
@Data
public class ParentOfStudentsVo {
    private Integer id;
    private String name;
    private String cardNo;
    private Integer departmentId;
}
