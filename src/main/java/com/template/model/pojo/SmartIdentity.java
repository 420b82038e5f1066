/*
 * Identity lookup row with only an id and a name.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 身份
 */
@Data
public class SmartIdentity {
    private Integer id;
    private String name;
}
