/*
 * Spring service for SmartNotification rows that adds no methods; all its operations come from the
 * inherited MyBatis-Plus ServiceImpl over SmartNotificationMapper.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartNotificationMapper;
import com.template.model.pojo.SmartNotification;
import com.template.services.SmartNotificationService;

import org.springframework.stereotype.Service;

@Service
public class SmartNotificationServiceImpl extends ServiceImpl<SmartNotificationMapper, SmartNotification> implements SmartNotificationService {
}
