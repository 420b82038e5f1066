/*
 * Service for teacher evaluations on MyBatis-Plus IService. It adds update and fetch by id, paged
 * or full lookup with a caller-built QueryWrapper, a term's average deduction as a boxed Double,
 * and a short ranking returned as EvaluateTeacherVo rows.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;
import com.template.model.result.PageUtils;
import com.template.model.vo.EvaluateTeacherVo;

import java.util.List;

/**
 * Description: 教师评测；服务类
 *
 **/
public interface SmartEvaluateTeacherService extends IService<SmartEvaluateTeacher> {

    int updateSmartEvaluateTeacher(SmartEvaluateTeacher smartEvaluateTeacher);

    /**
     * Takes the same kind of caller-built QueryWrapper as getEvaluateTeacherByKey, but returns one
     * page in PageUtils, chosen by pageNum and pageSize.
     */
    PageUtils<SmartEvaluateTeacher> queryPageSmartEvaluateTeacher(int pageNum, int pageSize, QueryWrapper<SmartEvaluateTeacher> queryWrapper);

    SmartEvaluateTeacher getSmartEvaluateTeacherById(Integer id);

    List<SmartEvaluateTeacher> getEvaluateTeacherByKey(QueryWrapper<SmartEvaluateTeacher> queryWrapper);

    /**
     * 某学期的平均扣分
     */
    Double getAvgLowingScore(String term);

    /**
     * 最受欢迎老师TOP6
     */
    List<EvaluateTeacherVo> smartTopTeacherList();
}
