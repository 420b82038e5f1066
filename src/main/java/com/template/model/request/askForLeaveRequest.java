/*
 * Leave request for one student: a reason and start and end times kept as text.
 */
package com.template.model.request;

import lombok.Data;

/**
 * 学生请假(百胜)
 */
@Data
public class askForLeaveRequest {
    /** 学生用户id */
    private Integer id;
    private String reason;
    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;
    private String endTime;
}
