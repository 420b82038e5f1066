/*
 * Permission group request in which each admin brings its own rights as a userAuthor entry.
 */
package com.template.model.weixin;

import com.template.model.pojo.SmartAuthorGroup;

import java.util.List;

import lombok.Data;

/**
 * 权限组及其管理员(每个用户单独权限)请求
 */
@Data
public class AuthorAndGroup2 {
    private SmartAuthorGroup smartAuthorGroup;
    private List<userAuthor> userAuthors;
}
