/*
 * Extends SmartUser with department and affiliate names, and equals and hashCode also compare the
 * inherited fields.
 */
package com.template.model.vo;

import com.template.model.pojo.SmartUser;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户完整信息 (小程序/详情): 用户字段, grade 为年级名称, 另带部门与关联用户名称
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class WechatUserVo extends SmartUser {
    private String departmentName;
    private String affiliateName;
}
