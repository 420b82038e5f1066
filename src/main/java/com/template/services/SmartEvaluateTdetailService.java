/*
 * Service for teacher score details on MyBatis-Plus IService. It adds single insert, update and
 * fetch by id, list lookup with a caller-built QueryWrapper, and a per-term average for one score
 * item returned as a primitive double.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.evaluate.teacher.SmartEvaluateTdetail;

import java.util.List;

/**
 * Description: 教师评分明细；服务类
 *
 **/
public interface SmartEvaluateTdetailService extends IService<SmartEvaluateTdetail> {

    int insertSmartEvaluateTdetail(SmartEvaluateTdetail smartEvaluateTdetail);

    int updateSmartEvaluateTdetail(SmartEvaluateTdetail smartEvaluateTdetail);

    SmartEvaluateTdetail getSmartEvaluateTdetailById(Integer id);

    List<SmartEvaluateTdetail> getEvaluateTdetailByKey(QueryWrapper<SmartEvaluateTdetail> queryWrapper);

    /**
     * 某学期某评分主项的平均得分
     */
    double getAvgEvaluateScore(String term, String scoreItem);
}
