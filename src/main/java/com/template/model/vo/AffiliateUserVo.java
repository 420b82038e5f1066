/*
 * A linked user with a card number and both the id and the name of the department.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 关联用户
 */
@Data
public class AffiliateUserVo {
    private Integer id;
    private String name;
    private String cardNo;
    private Integer departmentId;
    private String departmentName;
}
