/*
 * One user list row holding coded fields next to their display text, such as identityId beside
 * identity and sexId beside sex. It also has affiliate as text and affiliates as a list.
 */
package com.template.model.vo;

import lombok.Data;

import java.util.List;

/**
 * 用户分页行
 */
@Data
public class UserVo {
    private Integer id;
    private String name;
    private String cardNo;
    private String phone;
    private String idCard;
    private String headImage;
    private Integer identityId;
    private Integer sexId;
    private Integer departmentId;
    private String grade;
    private Integer schoolClass;
    private Integer timeGroupId;
    private String affiliate;
    private String timeGroupName;
    private String identity;
    private String sex;
    private String department;
    private String classStr;
    private List<AffiliateUserVo> affiliates;
}
