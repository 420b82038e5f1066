/*
 * One visit booking row for paging, covering the visitor and peer count, the person visited, the
 * time window, the car number and the status code in statu.
 */
package com.template.model.vo;

import java.util.Date;

import lombok.Data;

/**
 * 预约审核记录分页数据
 */
@Data
public class VisitorPageVo {
    private Integer id;
    private Integer userId;
    private String userName;
    private String userPhone;
    private Integer peerNum;
    private String visitReason;
    private Integer statu;
    private Date visitorTime;
    private Date visitorDeadline;
    private String respondentName;
    private String respondentPhone;
    private Integer visitorType;
    private String carNum;
    private Date createTime;
}
