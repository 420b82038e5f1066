/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartClass rows; it adds no custom
 * queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartClass;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartClassMapper extends BaseMapper<SmartClass> {
}
