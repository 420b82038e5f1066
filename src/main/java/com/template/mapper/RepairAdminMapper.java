/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for RepairAdmin rows; it adds no custom
 * queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.RepairAdmin;
import org.springframework.stereotype.Repository;

@Repository
public interface RepairAdminMapper extends BaseMapper<RepairAdmin> {
}
