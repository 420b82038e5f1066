/*
 * Looks up exam types belonging to a grade through SmartExamtypeMapper; other CRUD is inherited
 * from ServiceImpl.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartExamtypeMapper;
import com.template.model.pojo.SmartExamtype;
import com.template.services.SmartExamtypeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 考试类型Service业务层处理
 */
@Service
public class SmartExamtypeServiceImpl extends ServiceImpl<SmartExamtypeMapper, SmartExamtype> implements SmartExamtypeService {

    @Autowired
    private SmartExamtypeMapper smartExamtypeMapper;

    @Override
    public List<SmartExamtype> getSmartByGradeId(int gradeId) {
        QueryWrapper<SmartExamtype> queryWrapper = new QueryWrapper<>();
        // Equality on grade_id; a grade with no exam types yields an empty list, not null.
        queryWrapper.eq("grade_id", gradeId);
        return smartExamtypeMapper.selectList(queryWrapper);
    }
}
