/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartAuthority rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartAuthority;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartAuthorityMapper extends BaseMapper<SmartAuthority> {
}
