package com.template.model.tongji;

import lombok.Data;

/**
 * 水电月/日账单: 查询条件与返回行
 */
@Data
public class MeterMonthData {
    private Integer meterId;
    private String meterNo;
    private String build;
    /** 0 水 1 电 */
    private Integer meterType;
    /** 月 yyyy-MM 或日 yyyy-MM-dd; 查询时按前缀匹配 */
    private String statDate;
    private Double num;
}
