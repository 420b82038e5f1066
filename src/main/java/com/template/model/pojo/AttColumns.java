/*
 * One value cell of an attendance report: one user, one report column, one work date.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 钉钉考勤报表: 每人每天每个报表列的值
 */
@Data
public class AttColumns {
    private Integer id;
    /** 钉钉用户id */
    private String userId;
    private Long columnId;
    private String columnName;
    /** yyyy-MM-dd */
    private String workDate;
    private String columnValue;
}
