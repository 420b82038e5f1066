package com.template.model.pojo;

import java.util.Date;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 访客记录表
 */
@Data
public class SmartVisitor {
    private Integer id;
    // 预约用户id
    private Integer userId;
    // 访客姓名
    @NotBlank(message = "访客姓名不能为空")
    private String userName;
    // 访客电话
    @NotBlank(message = "访客电话不能为空")
    private String userPhone;
    // 访客身份证号
    private String userNumber;
    // 同行人数
    private Integer peerNum;
    // 来访事由
    private String visitReason;
    // 审批状态 eApproveStatu
    private Integer statu;
    // 来访时间
    private Date visitorTime;
    // 来访截止时间
    private Date visitorDeadline;
    // 受访人id(学生)
    private Integer respondent;
    // 受访学生卡号
    private String responcode;
    // 受访人姓名
    private String respondentName;
    // 受访人电话
    private String respondentPhone;
    // 受访学生部门id
    private Integer departmentId;
    // 访客类型 eVisitorType
    private Integer visitorType;
    // 车牌号
    private String carNum;
    // 停车场预约单号
    private String bsOrderNo;
    // 门禁访客同步编号(逗号分隔)
    private String visitorsync;
    // 下发的门禁设备编号(逗号分隔)
    private String deviceNum;
    // 访客码
    private String visitorCode;
    // 创建时间
    private Date createTime;
}
