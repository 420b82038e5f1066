/*
 * Spring service for evaluation subjects (SmartSubjectManage) whose methods each make one
 * SmartSubjectManageMapper call and return its result unchanged. It adds no validation and keeps
 * no state beyond the mapper.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartSubjectManageMapper;
import com.template.model.evaluate.student.SmartSubjectManage;
import com.template.services.SmartSubjectManageService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 测评学科Service业务层处理
 */
@Service
public class SmartSubjectManageServiceImpl extends ServiceImpl<SmartSubjectManageMapper, SmartSubjectManage> implements SmartSubjectManageService {

    @Autowired
    private SmartSubjectManageMapper smartSubjectManageMapper;

    @Override
    public int insertSmartSubjectManage(SmartSubjectManage sa) {
        int result = smartSubjectManageMapper.insert(sa);
        return result;
    }

    @Override
    public int updateSmartSubjectManage(SmartSubjectManage sa) {
        // MyBatis-Plus updateById matches on the entity's id, so sa must carry one; the return is
        // the number of rows changed, 0 when no row has that id.
        int result = smartSubjectManageMapper.updateById(sa);
        return result;
    }

    @Override
    public SmartSubjectManage getSmartSubjectManageById(Integer id) {
        // Null when no row has this id.
        SmartSubjectManage result = smartSubjectManageMapper.selectById(id);
        return result;
    }

    @Override
    public List<SmartSubjectManage> getSmartSubjectManageByKey(QueryWrapper<SmartSubjectManage> queryWrapper) {
        // Conditions, sorting and selected columns all come from the caller's wrapper; a null
        // wrapper lists every row.
        List<SmartSubjectManage> result = smartSubjectManageMapper.selectList(queryWrapper);
        return result;
    }

    /**
     * 查询最大学期
     */
    @Override
    public String getMaxTerm() {
        return smartSubjectManageMapper.getMaxTerm();
    }
}
