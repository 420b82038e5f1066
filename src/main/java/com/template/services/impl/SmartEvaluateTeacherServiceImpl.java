/*
 * Teacher evaluation records over SmartEvaluateTeacherMapper. Update, paging, id and wrapper
 * lookups each forward one mapper call, while the per-term average and the top-teacher list come
 * from custom mapper queries. The service has no insert of its own, so new rows go through the
 * inherited ServiceImpl methods.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartEvaluateTeacherMapper;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;
import com.template.model.result.PageUtils;
import com.template.model.vo.EvaluateTeacherVo;
import com.template.services.SmartEvaluateTeacherService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 教师评测Service业务层处理
 */
@Service
public class SmartEvaluateTeacherServiceImpl extends ServiceImpl<SmartEvaluateTeacherMapper, SmartEvaluateTeacher> implements SmartEvaluateTeacherService {

    @Autowired
    private SmartEvaluateTeacherMapper smartEvaluateTeacherMapper;

    @Override
    public int updateSmartEvaluateTeacher(SmartEvaluateTeacher sa) {
        int result = smartEvaluateTeacherMapper.updateById(sa);
        return result;
    }

    @Override
    public PageUtils<SmartEvaluateTeacher> queryPageSmartEvaluateTeacher(int currentPage, int pageCount, QueryWrapper<SmartEvaluateTeacher> queryWrapper) {
        // Filters come from the caller's wrapper; currentPage counts from 1 and pageCount sets the
        // page size.
        Page<SmartEvaluateTeacher> page = new Page<SmartEvaluateTeacher>(currentPage, pageCount);
        IPage<SmartEvaluateTeacher> result = smartEvaluateTeacherMapper.selectPage(page, queryWrapper);
        return new PageUtils<SmartEvaluateTeacher>(result);
    }

    @Override
    public SmartEvaluateTeacher getSmartEvaluateTeacherById(Integer id) {
        SmartEvaluateTeacher result = smartEvaluateTeacherMapper.selectById(id);
        return result;
    }

    @Override
    public List<SmartEvaluateTeacher> getEvaluateTeacherByKey(QueryWrapper<SmartEvaluateTeacher> queryWrapper) {
        // All conditions come from the caller's wrapper.
        List<SmartEvaluateTeacher> result = smartEvaluateTeacherMapper.selectList(queryWrapper);
        return result;
    }

    @Override
    public Double getAvgLowingScore(String term) {
        // The Double from the mapper is returned as is, so a null result reaches the caller
        // unchanged.
        return smartEvaluateTeacherMapper.getAvgLowingScore(term);
    }

    @Override
    public List<EvaluateTeacherVo> smartTopTeacherList() {
        // Passes no term or limit; any ordering or cut-off lives in the mapper query.
        return smartEvaluateTeacherMapper.smartTopTeacherList();
    }
}
