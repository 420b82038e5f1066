/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartMeterDetail rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartMeterDetail;

import org.springframework.stereotype.Repository;

@Repository
public interface SmartMeterDetailMapper extends BaseMapper<SmartMeterDetail> {
}
