/*
 * Service contract for teacher score items that adds paging, id and wrapper lookups, and per-term
 * score summaries to the inherited IService CRUD. The summaries are keyed by a term string, and
 * getMaxTerm returns a String term of that same type.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.evaluate.teacher.SimpleScore;
import com.template.model.evaluate.teacher.SimpleScoreDetailList;
import com.template.model.evaluate.teacher.SmartScoreManage;
import com.template.model.result.PageUtils;

import java.util.List;

/**
 * Description: 教师评分项；服务类
 *
 **/
public interface SmartScoreManageService extends IService<SmartScoreManage> {

    int insertSmartScoreManage(SmartScoreManage smartScoreManage);

    int updateSmartScoreManage(SmartScoreManage smartScoreManage);

    PageUtils<SmartScoreManage> queryPageSmartScoreManage(int pageNum, int pageSize, String keyword);

    int deleteSmartScoreManageById(int id);

    SmartScoreManage getSmartScoreManageById(int id);

    List<SmartScoreManage> getScoreManageList();

    /**
     * The caller builds the wrapper, so every filter, order and limit comes from outside this
     * service.
     */
    List<SmartScoreManage> getScoreManageByKey(QueryWrapper<SmartScoreManage> queryWrapper);

    String getMaxTerm();

    SimpleScore queryScoreDetail(String term);

    SimpleScoreDetailList queryTeacherScoreDetail(String term, String cardNo);

    /**
     * Same result type as queryTeacherScoreDetail, but keyed by term alone with no card number.
     */
    SimpleScoreDetailList queryNoTeacherScoreDetail(String term);
}
