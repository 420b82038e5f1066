/*
 * Thin layer over SmartEvaluateSdetailMapper: each method makes one mapper call and returns its
 * result unchanged. Writes return affected-row counts, and reads return null or an empty list when
 * nothing matches.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartEvaluateSdetailMapper;
import com.template.model.evaluate.student.SmartEvaluateSdetail;
import com.template.services.SmartEvaluateSdetailService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 学生评分明细Service业务层处理
 */
@Service
public class SmartEvaluateSdetailServiceImpl extends ServiceImpl<SmartEvaluateSdetailMapper, SmartEvaluateSdetail> implements SmartEvaluateSdetailService {

    @Autowired
    private SmartEvaluateSdetailMapper smartEvaluateSdetailMapper;

    @Override
    public int insertSmartEvaluateSdetail(SmartEvaluateSdetail sa) {
        // The mapper's inserted-row count is passed back as is.
        int result = smartEvaluateSdetailMapper.insert(sa);
        return result;
    }

    @Override
    public int updateSmartEvaluateSdetail(SmartEvaluateSdetail sa) {
        // The entity's id picks the row to update; a result of 0 means no row carried that id.
        int result = smartEvaluateSdetailMapper.updateById(sa);
        return result;
    }

    @Override
    public SmartEvaluateSdetail getSmartEvaluateSdetailById(Integer id) {
        SmartEvaluateSdetail result = smartEvaluateSdetailMapper.selectById(id);
        return result;
    }

    @Override
    public List<SmartEvaluateSdetail> getSmartEvaluateSdetailByKey(QueryWrapper<SmartEvaluateSdetail> queryWrapper) {
        // Every condition, order and limit comes from the caller's wrapper.
        List<SmartEvaluateSdetail> result = smartEvaluateSdetailMapper.selectList(queryWrapper);
        return result;
    }
}
