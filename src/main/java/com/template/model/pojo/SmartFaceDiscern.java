package com.template.model.pojo;

import lombok.Data;

/**
 * 人脸识别记录: 海康人脸比对事件
 */
@Data
public class SmartFaceDiscern {
    private Integer id;
    /** 识别到的用户 */
    private Integer userId;
    private String name;
    /** 通道名称(点位) */
    private String location;
    private String image;
    private String type;
    /** 事件发生时间(海康 happenTime 原文) */
    private String dateTime;
}
