/*
 * Manages semester rows through the mapper: CRUD, lookup by name, and a list for the applet side
 * that leaves out one category. Two date queries find the semester that contains an instant and
 * every semester that overlaps a range. The date queries use ServiceImpl.list, which runs on the
 * same mapper.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartSemesterMapper;
import com.template.model.pojo.SmartSemester;
import com.template.model.result.PageUtils;
import com.template.services.SmartSemesterService;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SmartSemesterServiceImpl extends ServiceImpl<SmartSemesterMapper, SmartSemester> implements SmartSemesterService {

    @Autowired
    private SmartSemesterMapper smartSemesterMapper;

    @Override
    public int insertSmartSemester(SmartSemester sa) {
        int result = smartSemesterMapper.insert(sa);
        return result;
    }

    @Override
    public int updateSmartSemester(SmartSemester sa) {
        int result = smartSemesterMapper.updateById(sa);
        return result;
    }

    @Override
    public SmartSemester querySemesterByName(String name) {
        QueryWrapper<SmartSemester> queryWrapper = new QueryWrapper<>();
        // selectOne expects at most one row, so a name matching several semesters makes it fail;
        // no match returns null.
        queryWrapper.eq("name", name);
        SmartSemester result = smartSemesterMapper.selectOne(queryWrapper);
        return result;
    }

    @Override
    public PageUtils<SmartSemester> queryPageSmartSemesters(int currentPage, int pageCount, String name) {
        Page<SmartSemester> page = new Page<SmartSemester>(currentPage, pageCount);
        QueryWrapper<SmartSemester> queryWrapper = new QueryWrapper<>();
        queryWrapper.like(StringUtils.hasText(name), "name", name);
        IPage<SmartSemester> result = smartSemesterMapper.selectPage(page, queryWrapper);
        return new PageUtils<SmartSemester>(result);
    }

    @Override
    public int deleteSmartSemesterById(int id) {
        int result = smartSemesterMapper.deleteById(id);
        return result;
    }

    @Override
    public SmartSemester getSmartById(int id) {
        SmartSemester result = smartSemesterMapper.selectById(id);
        return result;
    }

    @Override
    public List<SmartSemester> queryAppletSemesters() {
        QueryWrapper<SmartSemester> queryWrapper = new QueryWrapper<>();
        // ne becomes SQL <>, so besides the excluded category it also drops rows whose category is
        // NULL.
        queryWrapper.ne("category", "管理后台");
        List<SmartSemester> result = smartSemesterMapper.selectList(queryWrapper);
        return result;
    }

    @Override
    public SmartSemester getSemester(LocalDateTime now) {

        LambdaQueryWrapper<SmartSemester> wrapper = new LambdaQueryWrapper<>();
        // Both bounds are inclusive, so a semester that ends exactly at now still matches. If
        // semesters overlap, the first row the database returns wins because no order is set; no
        // match gives null.
        wrapper.le(SmartSemester::getStartTime, now)
                .ge(SmartSemester::getEndTime, now);
        List<SmartSemester> list = list(wrapper);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    @Override
    public List<SmartSemester> getSemesterTime(Date startTime, Date endTime) {
        LambdaQueryWrapper<SmartSemester> wrapper = new LambdaQueryWrapper<>();
        // Overlap test with inclusive ends. A semester from 5 to 15 matches a range from 10 to 20
        // because 5 ≤ 20 and 15 ≥ 10. One from 21 to 30 fails because 21 > 20.
        wrapper.le(SmartSemester::getStartTime, endTime)
                .ge(SmartSemester::getEndTime, startTime);
        List<SmartSemester> list = list(wrapper);
        return list;
    }

}
