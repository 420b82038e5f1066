/*
 * Permission menu row with a name and a deleted flag.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 权限菜单
 */
@Data
public class SmartMenu {
    private Integer id;
    // 菜单名称
    private String name;
    private Integer deleted;
}
