/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartGrade rows; it adds no custom
 * queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartGrade;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartGradeMapper extends BaseMapper<SmartGrade> {
}
