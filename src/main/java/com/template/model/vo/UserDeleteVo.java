/*
 * A deleted user with the failure reason and the update time. Identity and department come both as
 * ids and as display text.
 */
package com.template.model.vo;

import lombok.Data;

import java.util.Date;

/**
 * 已删除用户及删除失败原因
 */
@Data
public class UserDeleteVo {
    private Integer id;
    private String name;
    private String cardNo;
    private Integer identityId;
    private Integer departmentId;
    private String reason;
    private Date updateTime;
    private String identityStr;
    private String departmentStr;
}
