/*
 * Declares device operations on top of MyBatis-Plus IService: int-returning insert, update and
 * delete by id, keyword paging into PageUtils, lookup by int id or by a number string, and an
 * online-device list.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartDevice;
import com.template.model.result.PageUtils;

import java.util.List;

/**
 * Description: 设备表；服务类
 *
 **/
public interface SmartDeviceService extends IService<SmartDevice> {

    int insertSmartDevice(SmartDevice smartDevice);

    int updateSmartDevice(SmartDevice smartDevice);

    PageUtils<SmartDevice> queryPageSmartDevices(int pageNum, int pageSize, String keyword);

    int deleteSmartDeviceById(int id);

    SmartDevice getSmartById(int id);

    List<SmartDevice> queryOnLineDevice();

    SmartDevice queryDeviceByNum(String value);
}
