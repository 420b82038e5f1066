/*
 * Semester with start and end dates and a category naming which client it serves.
 */
package com.template.model.pojo;

import lombok.Data;

import java.util.Date;

/**
 * 学期
 */
@Data
public class SmartSemester {
    private Integer id;
    private String name;
    private Date startTime;
    private Date endTime;
    /** 类别: 管理后台 / 小程序 */
    private String category;
}
