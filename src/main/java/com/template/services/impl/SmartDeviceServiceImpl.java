/*
 * Device records handled through SmartDeviceMapper with MyBatis-Plus wrappers and paging. Writes
 * and deletes return the mapper's affected-row counts, and two lookups narrow devices by status
 * value 1 or by device number.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartDeviceMapper;
import com.template.model.pojo.SmartDevice;
import com.template.model.result.PageUtils;
import com.template.services.SmartDeviceService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 门禁设备表实现类
 */
@Service
public class SmartDeviceServiceImpl extends ServiceImpl<SmartDeviceMapper, SmartDevice> implements SmartDeviceService {

    @Autowired
    private SmartDeviceMapper smartDeviceMapper;

    @Override
    public int insertSmartDevice(SmartDevice smartDevice) {
        return smartDeviceMapper.insert(smartDevice);
    }

    @Override
    public int updateSmartDevice(SmartDevice smartDevice) {
        return smartDeviceMapper.updateById(smartDevice);
    }

    @Override
    public PageUtils<SmartDevice> queryPageSmartDevices(int pageNum, int pageSize, String keyword) {
        QueryWrapper<SmartDevice> queryWrapper = new QueryWrapper<>();
        // The name LIKE applies only when keyword has text; a null or blank keyword pages all
        // devices, and pageNum counts from 1 in MyBatis-Plus paging.
        queryWrapper.like(StringUtils.hasText(keyword), "name", keyword);
        IPage<SmartDevice> result = smartDeviceMapper.selectPage(new Page<>(pageNum, pageSize), queryWrapper);
        return new PageUtils<SmartDevice>(result);
    }

    @Override
    public int deleteSmartDeviceById(int id) {
        // Returns 0 when no device has this id.
        return smartDeviceMapper.deleteById(id);
    }

    @Override
    public SmartDevice getSmartById(int id) {
        // Null when the id is absent.
        return smartDeviceMapper.selectById(id);
    }

    /**
     * 查询在线设备
     */
    @Override
    public List<SmartDevice> queryOnLineDevice() {
        QueryWrapper<SmartDevice> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("status", 1);
        return smartDeviceMapper.selectList(queryWrapper);
    }

    /**
     * 根据设备编号查询设备
     */
    @Override
    public SmartDevice queryDeviceByNum(String num) {
        QueryWrapper<SmartDevice> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("num", num);
        // All matching rows are loaded and the first is kept, in the database's unspecified order,
        // since nothing here enforces one device per number; an empty result yields null.
        List<SmartDevice> result = smartDeviceMapper.selectList(queryWrapper);
        return result.size() > 0 ? result.get(0) : null;
    }
}
