/*
 * One attendance or leave row; the clock-in fields and the leave fields share the table, together
 * with local ids and external uids for user and class.
 */
package com.template.model.pojo;

import lombok.Data;

import java.util.Date;

/**
 * 考勤表(希沃考勤记录与请假记录)
 */
@Data
public class SmartAttendance {
    private Integer id;
    private Integer userId;
    private Integer classId;
    private String userUid;
    private String classUid;
    private String xwUserName;
    private String xwStudentCode;
    /**
     * Clock-in time for attendance rows; leave rows instead fill startTime, endTime and the
     * initiate fields.
     */
    private Date attendTime;
    private Integer status;
    /** 希沃请假记录uid */
    private String xwuid;
    private String reason;
    private Date startTime;
    private Date endTime;
    private Date initiateTime;
    private String initiateXwuid;
    private String initiateXwname;
    private String initiateXwphone;
}
