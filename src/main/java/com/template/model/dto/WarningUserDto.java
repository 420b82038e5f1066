/*
 * Holds a warning recipient's id, name, phone, push flag and gzhOpenId.
 */
package com.template.model.dto;

import lombok.Data;

/**
 * 预警推送用户
 */
@Data
public class WarningUserDto {
    private Integer id;
    private String name;
    private String phone;
    private Integer isPush;
    private String gzhOpenId;
}
