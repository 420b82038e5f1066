/*
 * One water or electricity meter reading plus its usage since the previous reading; for example, a
 * reading of 120.5 after one of 100.0 gives a usage of 20.5.
 */
package com.template.model.pojo;

import lombok.Data;

import java.util.Date;

/**
 * 水电表读数明细
 */
@Data
public class SmartMeterDetail {
    private Integer id;
    private Integer meterId;
    /** 0 水表 1 电表 */
    private Integer meterType;
    /** 表读数 */
    private Double meterPowerRecord;
    /** 距上次读数的用量 */
    private Double meterPower;
    /** 读数时间 */
    private Date createTime;
    private Integer deleted;
}
