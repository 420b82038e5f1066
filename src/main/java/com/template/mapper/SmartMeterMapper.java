/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartMeter rows; it adds no custom
 * queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartMeter;

import org.springframework.stereotype.Repository;

@Repository
public interface SmartMeterMapper extends BaseMapper<SmartMeter> {
}
