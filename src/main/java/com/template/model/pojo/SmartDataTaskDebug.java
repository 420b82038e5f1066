/*
 * Holds one data exchange task's latest debug message and its time as text.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 数据交换任务调试信息: 每个任务一行, 存最近一条信息
 */
@Data
public class SmartDataTaskDebug {
    private Integer eId;
    private Integer eTaskId;
    private String eTaskName;
    private String eMsg;
    private String eDateTime;
}
