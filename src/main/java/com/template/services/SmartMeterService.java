package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartMeter;

/**
 * 水电表
 */
public interface SmartMeterService extends IService<SmartMeter> {
}
