/*
 * Thin service over the score table. Single-row CRUD and a name-filtered page use MyBatis-Plus
 * built-ins. The filtered score page, the unpaged score list, averages, exam names and exam
 * history pass their arguments unchanged to custom mapper queries. Paged results are wrapped in
 * PageUtils for callers.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartScoreMapper;
import com.template.model.pojo.SmartScore;
import com.template.model.result.PageUtils;
import com.template.model.vo.HistoricalExamVo;
import com.template.model.vo.ScorePageVo;
import com.template.model.vo.StudentExamNameVo;
import com.template.services.SmartScoreService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 成绩Service业务层处理
 */
@Service
public class SmartScoreServiceImpl extends ServiceImpl<SmartScoreMapper, SmartScore> implements SmartScoreService {

    @Autowired
    private SmartScoreMapper smartScoreMapper;

    @Override
    public int insertSmartScore(SmartScore sa) {
        int result = smartScoreMapper.insert(sa);
        return result;
    }

    @Override
    public int updateSmartScore(SmartScore sa) {
        int result = smartScoreMapper.updateById(sa);
        return result;
    }


    @Override
    public PageUtils<SmartScore> queryPageSmartScores(int currentPage, int pageCount, String name) {
        Page<SmartScore> page = new Page<SmartScore>(currentPage, pageCount);
        QueryWrapper<SmartScore> queryWrapper = new QueryWrapper<>();
        // When name is blank, no LIKE is added and every score row is paged; otherwise name may
        // match anywhere in the column.
        queryWrapper.like(StringUtils.hasText(name), "name", name);
        IPage<SmartScore> result = smartScoreMapper.selectPage(page, queryWrapper);
        return new PageUtils<SmartScore>(result);
    }

    @Override
    public int deleteSmartScoreById(int id) {
        int result = smartScoreMapper.deleteById(id);
        return result;
    }

    @Override
    public SmartScore getSmartById(int id) {
        SmartScore result = smartScoreMapper.selectById(id);
        return result;
    }

    @Override
    public int deleteSmartScoreByIds(List<Integer> ids) {
        // Returns how many rows were deleted. This can be fewer than ids.size() when some of the
        // ids do not exist.
        int result = smartScoreMapper.deleteBatchIds(ids);
        return result;
    }

    //查询成绩分页
    @Override
    public PageUtils<ScorePageVo> querySmartScorePage(int currentPage, int pageCount, String name, String semester,
                                                      String grade, String schoolClass, Integer subject,
                                                      Integer examType, Double MinScore, Double MaxScore,
                                                      Integer userGradeId, Integer userSchoolClass) {
        // The paging parameters go into the Page object, which the mapper method takes as its
        // first argument; this is how MyBatis-Plus pages a custom mapper query. Filtering on the
        // other arguments, including the user's grade and class ids, is done by the mapper's
        // query.
        Page<ScorePageVo> page = new Page<ScorePageVo>(currentPage, pageCount);
        IPage<ScorePageVo> result = smartScoreMapper.querySmartScorePage(page, name, semester, grade, schoolClass,
                subject, examType, MinScore, MaxScore, userGradeId, userSchoolClass);
        return new PageUtils<ScorePageVo>(result);
    }

    @Override
    public List<ScorePageVo> querySmartScores(String name, String semester, String grade,
                                              String schoolClass, Integer subject, Integer examType,
                                              Double MinScore, Double MaxScore) {
        // Uses the same filters as the paged query but without paging or the user grade and class
        // arguments, and returns every matching row in one list.
        List<ScorePageVo> result = smartScoreMapper.querySmartScores(name, semester, grade, schoolClass,
                subject, examType, MinScore, MaxScore);
        return result;
    }

    @Override
    public Double getAverageScore(int userId, Integer semesterId, Integer subjectId) {
        // semesterId and subjectId are boxed and may be null; the mapper query decides how a null
        // is treated.
        return smartScoreMapper.getAverageScore(userId, semesterId, subjectId);
    }

    @Override
    public List<StudentExamNameVo> getStudentExamName(int userId) {
        return smartScoreMapper.getStudentExamName(userId);
    }

    @Override
    public List<HistoricalExamVo> getHistoricalExam(int userId, int semesterId, int examTypeId) {
        List<HistoricalExamVo> list = smartScoreMapper.getHistoricalExam(userId, semesterId, examTypeId);
        return list;
    }

}
