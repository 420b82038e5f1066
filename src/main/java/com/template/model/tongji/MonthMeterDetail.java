/*
 * Pairs one month, written yyyy-MM, with its usage.
 */
package com.template.model.tongji;

import lombok.Data;

/**
 * 某月用量
 */
@Data
public class MonthMeterDetail {
    /** yyyy-MM */
    private String month;
    private Double num;
}
