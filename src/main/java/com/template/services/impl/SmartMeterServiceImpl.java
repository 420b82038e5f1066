/*
 * Meter service with an empty body: every operation is the inherited MyBatis-Plus ServiceImpl CRUD
 * running on SmartMeterMapper.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartMeterMapper;
import com.template.model.pojo.SmartMeter;
import com.template.services.SmartMeterService;

import org.springframework.stereotype.Service;

@Service
public class SmartMeterServiceImpl extends ServiceImpl<SmartMeterMapper, SmartMeter> implements SmartMeterService {
}
