/*
 * Minimal semester entry with only its id and name.
 */
package com.template.model.vo;

import lombok.Data;

@Data
public class SemesterVo {
    private Integer id;
    private String name;
}
