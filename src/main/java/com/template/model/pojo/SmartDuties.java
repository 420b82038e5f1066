/*
 * Duty lookup row with only an id and a name.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 职务
 */
@Data
public class SmartDuties {
    private Integer id;
    private String name;
}
