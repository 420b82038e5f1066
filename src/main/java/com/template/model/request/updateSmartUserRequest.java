package com.template.model.request;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 编辑用户请求
 */
@Data
public class updateSmartUserRequest {
    @NotNull(message = "用户ID不能为空")
    private Integer id;
    // 时段id
    private Integer timeGroupId;
    // 卡号
    private String cardNo;
    // 用户姓名
    @NotBlank(message = "姓名不能为空")
    private String name;
    // 身份id
    @NotNull(message = "身份ID不能为空")
    private Integer identityId;
    // 身份证号
    private String idCard;
    // 用户性别的id
    @NotNull(message = "性别不能为空")
    private Integer sexId;
    //部门id
    @NotNull(message = "部门不能为空")
    private Integer departmentId;
    // 头像
    private String  headImage;
    // 学生年级
    private String grade;
    // 学生学院
    private String college;
    // 学生专业
    private String speciality;
    // 班级id
    private Integer schoolClass;
    // 学生校区
    private String campus;
    // 学生宿舍号
    private String dormitoryNumber;
    // 电话号码
    private String phone;
    // 亲属卡片id
    private List<String> affiliate;
    // 职位
    private String title;
    // 家庭住址
    private String address;
    // 民族
    private String nation;
    // 楼宇
    private String ofStudent;
    // 毕业去向
    private String graduate;
    //年级主任id
    private Integer duties;
}
