/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartFamilyIndex rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartFamilyIndex;

import org.springframework.stereotype.Repository;

@Repository
public interface SmartFamilyIndexMapper extends BaseMapper<SmartFamilyIndex> {
}
