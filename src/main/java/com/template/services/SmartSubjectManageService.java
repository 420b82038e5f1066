/*
 * Service contract for evaluation subjects: inherited IService CRUD plus insert, update, id
 * lookup, wrapper-driven search and a String getMaxTerm.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.evaluate.student.SmartSubjectManage;

import java.util.List;

/**
 * Description: 测评学科；服务类
 *
 **/
public interface SmartSubjectManageService extends IService<SmartSubjectManage> {

    int insertSmartSubjectManage(SmartSubjectManage smartSubjectManage);

    int updateSmartSubjectManage(SmartSubjectManage smartSubjectManage);

    SmartSubjectManage getSmartSubjectManageById(Integer id);

    /**
     * Filters come entirely from the caller-built wrapper.
     */
    List<SmartSubjectManage> getSmartSubjectManageByKey(QueryWrapper<SmartSubjectManage> queryWrapper);

    String getMaxTerm();
}
