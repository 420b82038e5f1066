package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartDevice;

import org.springframework.stereotype.Repository;

/**
 * 门禁设备 Mapper 接口
 */
@Repository
public interface SmartDeviceMapper extends BaseMapper<SmartDevice> {
}
