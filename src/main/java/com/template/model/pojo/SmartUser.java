/*
 * One table serves students, parents and teachers. It holds identity, school placement, contact
 * data, family links through affiliate and ship, time group, open ids, and ids in Seewo and other
 * external systems. The deleted field carries MyBatis-Plus @TableLogic, so a MyBatis-Plus delete
 * only marks the row as deleted. Ordinary MyBatis-Plus queries then skip marked rows, which is why
 * a deleted user can still be read back when it is looked up on purpose.
 */
package com.template.model.pojo;

import com.baomidou.mybatisplus.annotation.TableLogic;
import lombok.Data;

import java.util.Date;

/**
 * 用户: 学生、家长、教师
 */
@Data
public class SmartUser {
    private Integer id;
    private String name;
    /** 学号, 教师为手机号 */
    private String cardNo;
    private Integer identityId;
    private String idCard;
    private Integer sexId;
    private Integer departmentId;
    private String headImage;
    /** 年级id */
    private String grade;
    /** 班级id */
    private Integer schoolClass;
    private String college;
    private String speciality;
    private String campus;
    private String dormitoryNumber;
    private String phone;
    /** 关联用户id, 逗号分隔 */
    private String affiliate;
    /** 与学生的关系 */
    private String ship;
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
    /** 删除用户时只做标记: 删除后仍可查看删除失败原因 (queryUserDeletePage) */
    @TableLogic
    private Integer deleted;
    private Date createTime;
    private Date updateTime;
}
