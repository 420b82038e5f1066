/*
 * Water or electricity meter row, told apart by meterType 0 or 1, with its building.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 水电表
 */
@Data
public class SmartMeter {
    private Integer id;
    /** 表号(厂商设备号/地址) */
    private String meterNo;
    /** 0 水表 1 电表 */
    private Integer meterType;
    /** 楼栋 */
    private String build;
    private Integer deleted;
}
