/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartWarning rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartWarning;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartWarningMapper extends BaseMapper<SmartWarning> {
}
