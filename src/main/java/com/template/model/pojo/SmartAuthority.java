/*
 * A user's permission record within a group, listing the departments the user may view and those
 * the user may manage.
 */
package com.template.model.pojo;

import lombok.Data;

import java.util.Date;

/**
 * 用户权限: 可查看/可管理的部门
 */
@Data
public class SmartAuthority {
    private Integer id;
    private Integer userId;
    private Integer groupId;
    /** 可查看部门id, 逗号分隔 */
    private String departmentView;
    /** 可管理部门id, 逗号分隔 */
    private String departmentManage;
    private Date createTime;
    private Date updateTime;
    private String createUser;
    private String updateUser;
    private Integer deleted;
}
