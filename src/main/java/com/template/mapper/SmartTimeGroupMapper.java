/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartTimeGroup rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartTimeGroup;

import org.springframework.stereotype.Repository;

@Repository
public interface SmartTimeGroupMapper extends BaseMapper<SmartTimeGroup> {
}
