/*
 * Spring service for subjects (SmartSubject). It loads subjects for a list of ids with a built IN
 * query, and it hands grade-based lookups to a mapper-defined query that returns TimeGroupVo rows.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartSubjectMapper;
import com.template.model.pojo.SmartSubject;
import com.template.model.vo.TimeGroupVo;
import com.template.services.SmartSubjectService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 科目Service业务层处理
 */
@Service
public class SmartSubjectServiceImpl extends ServiceImpl<SmartSubjectMapper, SmartSubject> implements SmartSubjectService {

    @Autowired
    private SmartSubjectMapper smartSubjectMapper;

    @Override
    public List<SmartSubject> getSmartSubjectIds(List<String> ids) {
        QueryWrapper<SmartSubject> queryWrapper = new QueryWrapper<>();
        // Builds WHERE id IN (...) from the given ids; ids that match no row are simply absent
        // from the result.
        queryWrapper.in("id", ids);
        return smartSubjectMapper.selectList(queryWrapper);
    }

    @Override
    public List<TimeGroupVo> queryGradeSubjects(String grade) {
        return smartSubjectMapper.queryGradeSubjects(grade);
    }
}
