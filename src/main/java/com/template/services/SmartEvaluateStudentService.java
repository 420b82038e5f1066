/*
 * Declares operations on SmartEvaluateStudent records over MyBatis-Plus IService: int-returning
 * insert, update and delete by id, lookups by id, as a full list or through a caller-built
 * QueryWrapper, a paged query, a lookup by card number and term, and history rows per card number.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.evaluate.student.SmartEvaluateStudent;
import com.template.model.result.PageUtils;
import com.template.model.vo.HistoricalEvaluationVo;

import java.util.List;

/**
 * Description: 测评-班级日常；服务类
 *
 **/
public interface SmartEvaluateStudentService extends IService<SmartEvaluateStudent> {

    int insertSmartEvaluateStudent(SmartEvaluateStudent smartEvaluateStudent);

    int updateSmartEvaluateStudent(SmartEvaluateStudent smartEvaluateStudent);

    /**
     * Filter conditions are not parameters here; the caller must put them in the QueryWrapper, and
     * pageNum and pageSize are passed separately.
     */
    PageUtils<SmartEvaluateStudent> queryPageSmartEvaluateStudent(int pageNum, int pageSize, QueryWrapper<SmartEvaluateStudent> queryWrapper);

    int deleteSmartEvaluateStudentById(int id);

    SmartEvaluateStudent getSmartEvaluateStudentById(int id);

    List<SmartEvaluateStudent>  getSmartEvaluateStudentList();

    List<SmartEvaluateStudent> getSmartEvaluateStudentByKey(QueryWrapper<SmartEvaluateStudent> queryWrapper);
    /**
     * APP 单个学生个人班级日常信息 标题信息接口
     *html
     * @param  cardNo 学生学号
     * @param  term 学期名称
     */
    SmartEvaluateStudent getTeacherMessage(String cardNo, String term);

    List<HistoricalEvaluationVo> getHistoricalEvaluation(String cardNo);
}
