/*
 * Exposes MyBatis-Plus's inherited generic CRUD operations for AttColumns entities, adding
 * nothing.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.AttColumns;

public interface AttColumnsMapper extends BaseMapper<AttColumns> {
}
