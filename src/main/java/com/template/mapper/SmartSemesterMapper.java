/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartSemester rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartSemester;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartSemesterMapper extends BaseMapper<SmartSemester> {
}
