/*
 * Grade records over SmartGradeMapper: list all, update, id lookup, and lookup by the bs_grade_no
 * column.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartGradeMapper;
import com.template.model.pojo.SmartGrade;
import com.template.services.SmartGradeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmartGradeServiceImpl extends ServiceImpl<SmartGradeMapper, SmartGrade> implements SmartGradeService {

    @Autowired
    private SmartGradeMapper smartGradeMapper;

    @Override
    public List<SmartGrade> getSmartGrades() {
        // A null wrapper adds no conditions, so every grade row comes back.
        return smartGradeMapper.selectList(null);
    }

    @Override
    public SmartGrade querySmartGradeByBaisheng(String gradeNo) {
        QueryWrapper<SmartGrade> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("bs_grade_no", gradeNo);
        // LIMIT 1 stops selectOne from failing if several grades share a bs_grade_no; without
        // ORDER BY the chosen row is up to the database, and null means no match.
        queryWrapper.last("LIMIT 1");
        return smartGradeMapper.selectOne(queryWrapper);
    }

    @Override
    public int updateSmartGrade(SmartGrade smartGrade) {
        return smartGradeMapper.updateById(smartGrade);
    }

    @Override
    public SmartGrade querySmartGradeById(Integer id) {
        return smartGradeMapper.selectById(id);
    }
}
