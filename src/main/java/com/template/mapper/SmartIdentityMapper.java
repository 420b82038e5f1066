/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartIdentity rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartIdentity;

import org.springframework.stereotype.Repository;

@Repository
public interface SmartIdentityMapper extends BaseMapper<SmartIdentity> {
}
