/*
 * Tree node of permission groups, where children nest the same type and parentId links upward.
 */
package com.template.model.weixin;

import java.util.List;

import lombok.Data;

/**
 * 权限组树节点
 */
@Data
public class AuthorListGroup {
    private Integer id;
    private String name;
    private Integer parentId;
    private List<AuthorListGroup> children;
}
