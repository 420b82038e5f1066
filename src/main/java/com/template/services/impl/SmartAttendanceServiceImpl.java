/*
 * Attendance and leave queries over SmartAttendanceMapper built with MyBatis-Plus QueryWrapper.
 * Ordinary records are placed in time by attend_time and leave records by start_time and end_time,
 * so window queries test one column or both.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartAttendanceMapper;
import com.template.model.enumModel.eAttendanceStatu;
import com.template.model.pojo.SmartAttendance;
import com.template.model.result.PageUtils;
import com.template.services.SmartAttendanceService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 考勤表实现类
 */
@Service
public class SmartAttendanceServiceImpl extends ServiceImpl<SmartAttendanceMapper, SmartAttendance> implements SmartAttendanceService {

    @Autowired
    private SmartAttendanceMapper smartAttendanceMapper;

    /**
     * 考勤时间在 start 与 end 之间的考勤记录
     */
    @Override
    public List<SmartAttendance> queryAttendances(String start, String end) {
        QueryWrapper<SmartAttendance> queryWrapper = new QueryWrapper<>();
        // BETWEEN is inclusive, so records exactly at start or end are returned.
        queryWrapper.between("attend_time", start, end);
        return smartAttendanceMapper.selectList(queryWrapper);
    }

    /**
     * 与 start 到 end 时段相交的已存请假记录
     */
    @Override
    public List<SmartAttendance> queryExistAttendances(String start, String end) {
        QueryWrapper<SmartAttendance> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("status", eAttendanceStatu.AskLeave.getValue());
        // Overlap test: a stored leave from 09:00 to 11:00 matches a 10:00-12:00 request because
        // start_time 09:00 <= 12:00 and end_time 11:00 >= 10:00; touching edges also match since
        // both bounds are inclusive.
        queryWrapper.le("start_time", end);
        queryWrapper.ge("end_time", start);
        return smartAttendanceMapper.selectList(queryWrapper);
    }

    @Override
    public boolean insertAttendanceBatch(List<SmartAttendance> attendanceList) {
        return saveBatch(attendanceList);
    }

    /**
     * 时段内的考勤记录(请假记录按开始时间)
     */
    @Override
    public List<SmartAttendance> queryAttendanceList(Date startTime, Date endTime) {
        QueryWrapper<SmartAttendance> queryWrapper = new QueryWrapper<>();
        // The lambda inside and() puts the two BETWEEN tests in parentheses, forming one OR group
        // that matches a row if either time column falls in the window.
        queryWrapper.and(w -> w.between("attend_time", startTime, endTime).or().between("start_time", startTime, endTime));
        return smartAttendanceMapper.selectList(queryWrapper);
    }

    /**
     * 某用户某状态在时段内的考勤记录; 时段为空时不限时间
     */
    @Override
    public List<SmartAttendance> getHistoricalAttendance(Integer userId, Integer status, Date startTime, Date endTime) {
        QueryWrapper<SmartAttendance> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("user_id", userId);
        queryWrapper.eq("status", status);
        // The time group is added only when both bounds are non-null; with one missing, no time
        // filter applies. The parentheses from and() keep the OR contained: without them, user_id
        // = ? AND status = ? AND attend_time BETWEEN ... OR start_time BETWEEN ... would also
        // return other users' rows.
        queryWrapper.and(startTime != null && endTime != null,
                w -> w.between("attend_time", startTime, endTime).or().between("start_time", startTime, endTime));
        return smartAttendanceMapper.selectList(queryWrapper);
    }

    @Override
    public List<Integer> getGroup() {
        return smartAttendanceMapper.getGroup();
    }

    @Override
    public PageUtils<SmartAttendance> queryPageSmartAttendances(int currentPage, int pageCount, String name) {
        Page<SmartAttendance> page = new Page<SmartAttendance>(currentPage, pageCount);
        QueryWrapper<SmartAttendance> queryWrapper = new QueryWrapper<>();
        // The LIKE is skipped when name is null, empty or whitespace, so such a call pages over
        // all records.
        queryWrapper.like(StringUtils.hasText(name), "xw_user_name", name);
        IPage<SmartAttendance> result = smartAttendanceMapper.selectPage(page, queryWrapper);
        return new PageUtils<SmartAttendance>(result);
    }
}
