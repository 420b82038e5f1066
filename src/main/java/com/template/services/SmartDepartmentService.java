/*
 * Department service adding only a lookup by id to the generic MyBatis-Plus service methods.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartDepartment;

/**
 * 部门 服务类
 */
public interface SmartDepartmentService extends IService<SmartDepartment> {

    SmartDepartment getSmartById(Integer id);
}
