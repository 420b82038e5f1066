/*
 * An attendance status and its share, and the primitive double defaults to 0.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 首页考勤: 各状态所占百分比
 */
@Data
public class HomePageAttendanceVo {
    private String name;
    private double proportion;
}
