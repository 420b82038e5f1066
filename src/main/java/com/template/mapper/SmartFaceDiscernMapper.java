/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartFaceDiscern rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartFaceDiscern;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartFaceDiscernMapper extends BaseMapper<SmartFaceDiscern> {
}
