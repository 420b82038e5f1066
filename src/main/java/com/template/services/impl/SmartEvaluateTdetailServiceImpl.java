/*
 * Teacher score-detail records over SmartEvaluateTdetailMapper: single-call insert, update, id and
 * wrapper lookups, plus a per-term average computed by a custom mapper query.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartEvaluateTdetailMapper;
import com.template.model.evaluate.teacher.SmartEvaluateTdetail;
import com.template.services.SmartEvaluateTdetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 教师评分明细Service业务层处理
 */
@Service
public class SmartEvaluateTdetailServiceImpl extends ServiceImpl<SmartEvaluateTdetailMapper, SmartEvaluateTdetail> implements SmartEvaluateTdetailService {

    @Autowired
    private SmartEvaluateTdetailMapper smartEvaluateTdetailMapper;

    @Override
    public int insertSmartEvaluateTdetail(SmartEvaluateTdetail sa) {
        int result = smartEvaluateTdetailMapper.insert(sa);
        return result;
    }

    @Override
    public int updateSmartEvaluateTdetail(SmartEvaluateTdetail sa) {
        // updateById matches on the entity's id; 0 means nothing was updated.
        int result = smartEvaluateTdetailMapper.updateById(sa);
        return result;
    }

    @Override
    public SmartEvaluateTdetail getSmartEvaluateTdetailById(Integer id) {
        SmartEvaluateTdetail result = smartEvaluateTdetailMapper.selectById(id);
        // Null when no row has the id.
        return result;
    }

    @Override
    public List<SmartEvaluateTdetail> getEvaluateTdetailByKey(QueryWrapper<SmartEvaluateTdetail> queryWrapper) {
        // The wrapper supplied by the caller decides all filtering.
        List<SmartEvaluateTdetail> result = smartEvaluateTdetailMapper.selectList(queryWrapper);
        return result;
    }

    /**
     * 某学期某评分主项的平均得分
     */
    @Override
    public double getAvgEvaluateScore(String term, String scoreItem) {
        // The averaging happens in the mapper's SQL; this method only forwards term and scoreItem
        // and returns the result as a primitive double.
        return smartEvaluateTdetailMapper.getAvgEvaluateScore(term, scoreItem);
    }
}
