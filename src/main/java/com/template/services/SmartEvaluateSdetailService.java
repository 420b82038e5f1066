/*
 * Service for student score details on MyBatis-Plus IService. It adds single insert, update and
 * fetch by id, plus list lookup with a QueryWrapper built by the caller.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.evaluate.student.SmartEvaluateSdetail;

import java.util.List;

/**
 * Description: 学生评分明细；服务类
 *
 **/
public interface SmartEvaluateSdetailService extends IService<SmartEvaluateSdetail> {

    int insertSmartEvaluateSdetail(SmartEvaluateSdetail smartEvaluateSdetail);

    int updateSmartEvaluateSdetail(SmartEvaluateSdetail smartEvaluateSdetail);

    SmartEvaluateSdetail getSmartEvaluateSdetailById(Integer id);

    List<SmartEvaluateSdetail> getSmartEvaluateSdetailByKey(QueryWrapper<SmartEvaluateSdetail> queryWrapper);
}
