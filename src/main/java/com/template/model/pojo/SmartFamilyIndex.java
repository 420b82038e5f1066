/*
 * Maps a parent's phone and a student number to the parent slot index, 0 to 3.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 家长在希沃的家长位 (0-3)
 */
@Data
public class SmartFamilyIndex {
    private Integer id;
    private String parentPhone;
    /** 学生学号 (cardNo) */
    private String studentNo;
    private Integer indexData;
}
