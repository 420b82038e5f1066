/*
 * MyBatis-Plus mapper giving the inherited CRUD operations for SmartNotification rows; it adds no
 * custom queries.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartNotification;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartNotificationMapper extends BaseMapper<SmartNotification> {
}
