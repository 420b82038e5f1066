/*
 * Subject lookup row with only an id and a name.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 科目
 */
@Data
public class SmartSubject {
    private Integer id;
    private String name;
}
