/*
 * Department permissions of one user, kept as raw strings with a deleted flag; nothing here parses
 * them.
 */
package com.template.model.weixin;

import lombok.Data;

/**
 * 单个用户的部门权限
 */
@Data
public class userAuthor {
    private Integer userId;
    // 可查看的部门id, 逗号分隔
    private String department_view;
    // 可管理的部门id, 逗号分隔
    private String department_manage;
    private Integer deleted;
}
