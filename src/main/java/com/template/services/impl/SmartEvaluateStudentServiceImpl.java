/*
 * Student evaluation records over SmartEvaluateStudentMapper. Most methods forward one mapper
 * call; the list and lookup methods that build their own wrapper add deleted = 0, while paging and
 * key search run the caller's wrapper as given, and historical evaluations come from a custom
 * mapper query returning HistoricalEvaluationVo rows.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartEvaluateStudentMapper;
import com.template.model.evaluate.student.SmartEvaluateStudent;
import com.template.model.result.PageUtils;
import com.template.model.vo.HistoricalEvaluationVo;
import com.template.services.SmartEvaluateStudentService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 学生评测Service业务层处理
 */
@Service
public class SmartEvaluateStudentServiceImpl extends ServiceImpl<SmartEvaluateStudentMapper, SmartEvaluateStudent> implements SmartEvaluateStudentService {

    @Autowired
    private SmartEvaluateStudentMapper smartEvaluateStudentMapper;

    @Override
    public int insertSmartEvaluateStudent(SmartEvaluateStudent sa) {
        int result = smartEvaluateStudentMapper.insert(sa);
        return result;
    }

    @Override
    public int updateSmartEvaluateStudent(SmartEvaluateStudent sa) {
        int result = smartEvaluateStudentMapper.updateById(sa);
        return result;
    }

    @Override
    public PageUtils<SmartEvaluateStudent> queryPageSmartEvaluateStudent(int currentPage, int pageCount, QueryWrapper<SmartEvaluateStudent> queryWrapper) {
        // The caller's wrapper carries all filters; a null wrapper pages over every row, and
        // currentPage counts from 1.
        Page<SmartEvaluateStudent> page = new Page<SmartEvaluateStudent>(currentPage, pageCount);
        IPage<SmartEvaluateStudent> result = smartEvaluateStudentMapper.selectPage(page, queryWrapper);
        return new PageUtils<SmartEvaluateStudent>(result);
    }

    @Override
    public int deleteSmartEvaluateStudentById(int id) {
        // Returns 0 when no row has this id.
        int result = smartEvaluateStudentMapper.deleteById(id);
        return result;
    }

    @Override
    public SmartEvaluateStudent getSmartEvaluateStudentById(int id) {
        SmartEvaluateStudent result = smartEvaluateStudentMapper.selectById(id);
        return result;
    }

    @Override
    public List<SmartEvaluateStudent> getSmartEvaluateStudentList() {
        QueryWrapper<SmartEvaluateStudent> queryWrapper = new QueryWrapper<>();
        // Rows whose deleted column is not 0 are left out of this list.
        queryWrapper.eq("deleted", 0);
        List<SmartEvaluateStudent> result = smartEvaluateStudentMapper.selectList(queryWrapper);
        return result;
    }

    @Override
    public List<SmartEvaluateStudent> getSmartEvaluateStudentByKey(QueryWrapper<SmartEvaluateStudent> queryWrapper) {
        List<SmartEvaluateStudent> result = smartEvaluateStudentMapper.selectList(queryWrapper);
        return result;
    }

    /**
     * 学生某学期的评测(含老师评语); 调用方(SmartScoreController.teacherMessage)先传卡号, 后传学期名称
     */
    @Override
    public SmartEvaluateStudent getTeacherMessage(String cardNo, String term) {
        QueryWrapper<SmartEvaluateStudent> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", 0);
        queryWrapper.eq("card_no", cardNo);
        queryWrapper.eq("term", term);
        // LIMIT 1 keeps selectOne from failing when a card has several live rows for the same
        // term; with no ORDER BY, which row comes back is up to the database, and null means none.
        queryWrapper.last("LIMIT 1");
        SmartEvaluateStudent result = smartEvaluateStudentMapper.selectOne(queryWrapper);
        return result;
    }

    @Override
    public List<HistoricalEvaluationVo> getHistoricalEvaluation(String cardNo) {
        // Delegates to a custom mapper query keyed only by card number.
        return smartEvaluateStudentMapper.getHistoricalEvaluation(cardNo);
    }
}
