/*
 * Permission group request whose admins all share one pair of comma-separated department id lists.
 */
package com.template.model.weixin;

import com.template.model.pojo.SmartAuthorGroup;

import lombok.Data;

/**
 * 权限组及其管理员(所有用户同权限)请求
 */
@Data
public class AuthorAndGroup {
    private SmartAuthorGroup smartAuthorGroup;
    // 可查看的部门id, 逗号分隔
    private String department_view;
    // 可管理的部门id, 逗号分隔
    private String department_manage;
}
