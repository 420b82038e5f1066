/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartDuties rows; it adds no custom
 * queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartDuties;

import org.springframework.stereotype.Repository;

@Repository
public interface SmartDutiesMapper extends BaseMapper<SmartDuties> {
}
