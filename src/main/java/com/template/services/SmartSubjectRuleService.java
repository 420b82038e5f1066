/*
 * Service contract for subject scoring rules, offering insert, update, id lookup and
 * wrapper-driven search on top of the inherited IService CRUD.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.evaluate.student.SmartSubjectRule;

import java.util.List;

/**
 * Description: 学科评分标准；服务类
 *
 **/
public interface SmartSubjectRuleService extends IService<SmartSubjectRule> {

    int insertSmartSubjectRule(SmartSubjectRule smartSubjectRule);

    int updateSmartSubjectRule(SmartSubjectRule smartSubjectRule);

    SmartSubjectRule getSmartSubjectRuleById(Integer id);

    /**
     * Runs whatever conditions the caller put in the wrapper.
     */
    List<SmartSubjectRule> getSmartSubjectRuleByKey(QueryWrapper<SmartSubjectRule> queryWrapper);
}
