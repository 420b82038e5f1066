/*
 * Spring service for subject scoring rules (SmartSubjectRule) in which every method is one
 * SmartSubjectRuleMapper call whose result is returned as is, with no checks added.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartSubjectRuleMapper;
import com.template.model.evaluate.student.SmartSubjectRule;
import com.template.services.SmartSubjectRuleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 学科评分标准Service业务层处理
 */
@Service
public class SmartSubjectRuleServiceImpl extends ServiceImpl<SmartSubjectRuleMapper, SmartSubjectRule> implements SmartSubjectRuleService {

    @Autowired
    private SmartSubjectRuleMapper smartSubjectRuleMapper;

    @Override
    public int insertSmartSubjectRule(SmartSubjectRule sa) {
        // Gives the inserted-row count, normally 1.
        int result = smartSubjectRuleMapper.insert(sa);
        return result;
    }

    @Override
    public int updateSmartSubjectRule(SmartSubjectRule sa) {
        // Rows are matched by sa's id; 0 means no row with that id was changed.
        int result = smartSubjectRuleMapper.updateById(sa);
        return result;
    }

    @Override
    public SmartSubjectRule getSmartSubjectRuleById(Integer id) {
        // Null when the id matches no row.
        SmartSubjectRule result = smartSubjectRuleMapper.selectById(id);
        return result;
    }

    @Override
    public List<SmartSubjectRule> getSmartSubjectRuleByKey(QueryWrapper<SmartSubjectRule> queryWrapper) {
        // The caller's wrapper holds all filters; passing null lists the whole table.
        List<SmartSubjectRule> result = smartSubjectRuleMapper.selectList(queryWrapper);
        return result;
    }
}
