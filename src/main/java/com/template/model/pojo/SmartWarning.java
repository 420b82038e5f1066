package com.template.model.pojo;

import lombok.Data;

/**
 * 告警: 海康事件订阅(区域入侵、进入/离开区域、倒地、重点人员识别)
 */
@Data
public class SmartWarning {
    private Integer id;
    /** 事件发生时间(海康 happenTime 原文) */
    private String dateTime;
    /** 0 未处理 */
    private Integer statu;
    /** 事件源名称(点位) */
    private String location;
    private String type;
    /** 抓拍图片地址 */
    private String image;
    /** 重点人员姓名 */
    private String warningName;
}
