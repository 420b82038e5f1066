/*
 * Extends SmartUser with department, grade and class names, and equals and hashCode include the
 * inherited fields.
 */
package com.template.model.vo;

import com.template.model.pojo.SmartUser;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户详情, 带部门、年级、班级名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SmartUserVo extends SmartUser {
    private String departmentName;
    private String gradeName;
    private String className;
}
