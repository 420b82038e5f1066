/*
 * Holds today's full-attendance, attendance and leave rates, each as a percentage.
 */
package com.template.model.tongji;

import lombok.Data;

/**
 * 今日考勤率(%): 全勤率、出勤率、离校率
 */
@Data
public class All {
    private Double fullRate;
    private Double attendRate;
    private Double leaveRate;
}
