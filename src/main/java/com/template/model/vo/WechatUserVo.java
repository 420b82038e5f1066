package com.template.model.vo;

import lombok.Data;

/**
 * 用户完整信息 (小程序/详情)
 */
@Data
public class WechatUserVo {
    private Integer id;
    private String cardNo;
    private String name;
    private Integer identityId;
    private String idCard;
    private Integer sexId;
    private Integer departmentId;
    private String departmentName;
    private String headImage;
    /** 年级名称 */
    private String grade;
    private Integer schoolClass;
    private String college;
    private String speciality;
    private String campus;
    private String dormitoryNumber;
    private String phone;
    private String affiliate;
    private String affiliateName;
    private String title;
    private String address;
    private String nation;
    private String ofStudent;
    private String graduate;
    private Integer duties;
    private Integer timeGroupId;
    private Integer isCancel;
    private Integer isPush;
    private String openId;
    private String xOpenId;
    private String gzhOpenId;
    private String xwStudentUid;
    private String xwTeacherCode;
    private String bsStudentNo;
    private String bsStaffCode;
}
