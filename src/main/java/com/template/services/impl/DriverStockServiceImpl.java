/*
 * Read-only statistics layer that forwards every call straight to DriverStockMapper and adds only
 * result shaping. Plain list methods return mapper rows as they come; getMeterDetail and
 * getUserPage wrap the list in PageInfo, and getTeacherExam reduces a list to one row.
 */
package com.template.services.impl;

import com.github.pagehelper.PageInfo;
import com.template.mapper.DriverStockMapper;
import com.template.model.tongji.MeterPage;
import com.template.model.tongji.Tj;
import com.template.model.tongji.TjFloat;
import com.template.model.tongji.userPage;
import com.template.services.DriverStockService;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 驾驶舱统计; 分页方法由调用方先 PageHelper.startPage
 */
@Service
public class DriverStockServiceImpl implements DriverStockService {

    @Autowired
    private DriverStockMapper driverStockMapper;

    @Override
    public List<Tj> getClassTj() {
        return driverStockMapper.getClassTj();
    }

    @Override
    public List<Tj> getVisitorTj(LocalDateTime fxCreateTime, LocalDateTime lxCreateTime) {
        // Both time bounds go to the mapper as given; this layer does no null or order check.
        return driverStockMapper.getVisitorTj(fxCreateTime, lxCreateTime);
    }

    @Override
    public List<TjFloat> getEnergyTj() {
        return driverStockMapper.getEnergyTj();
    }

    @Override
    public List<TjFloat> getEnergyMonth(String date, Integer type) {
        return driverStockMapper.getEnergyMonth(date, type);
    }

    @Override
    public List<TjFloat> getTotalDevice() {
        return driverStockMapper.getTotalDevice();
    }

    @Override
    public List<TjFloat> getOnlineDevice(String date) {
        return driverStockMapper.getOnlineDevice(date);
    }

    @Override
    public PageInfo<MeterPage> getMeterDetail(Integer meterType) {
        // PageInfo reads total and page numbers from the PageHelper Page list the mapper returns;
        // if no startPage came first, the list is an ordinary one and PageInfo treats it as a
        // single page holding every row.
        return new PageInfo<>(driverStockMapper.getMeterDetail(meterType));
    }

    @Override
    public List<Tj> getUserComp() {
        return driverStockMapper.getUserComp();
    }

    @Override
    public PageInfo<userPage> getUserPage(String name, Integer type) {
        // Same PageInfo wrapping as getMeterDetail; name and type reach the mapper unchanged.
        return new PageInfo<>(driverStockMapper.getUserPage(name, type));
    }

    @Override
    public List<Tj> getScorePer(String examName, String updateUser) {
        return driverStockMapper.getScorePer(examName, updateUser);
    }

    @Override
    public List<Tj> getExamName() {
        return driverStockMapper.getExamName();
    }

    @Override
    public Tj getTeacherExam(String cardNo) {
        List<Tj> exams = driverStockMapper.getTeacherExam(cardNo);
        // Keeps only the first row, in whatever order the mapper query yields; an empty result
        // gives null rather than an exception.
        return exams.isEmpty() ? null : exams.get(0);
    }
}
