/*
 * Notification for one receiving user about an alert, carrying the alerted person's name, the
 * alert type, location, image and time.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 推送给用户的通知
 */
@Data
public class SmartNotification {
    private Integer id;
    /** 接收通知的用户 */
    private Integer userId;
    /** 告警涉及的人员姓名 */
    private String userName;
    private String typeName;
    private String location;
    private String image;
    private String dateTime;
    /** 1 告警 */
    private Integer type;
}
