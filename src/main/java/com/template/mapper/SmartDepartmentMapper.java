/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartDepartment rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartDepartment;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartDepartmentMapper extends BaseMapper<SmartDepartment> {
}
