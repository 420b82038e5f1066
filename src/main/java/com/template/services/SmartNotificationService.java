package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartNotification;

/**
 * 通知 服务类
 */
public interface SmartNotificationService extends IService<SmartNotification> {
}
