package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.template.model.pojo.SmartScore;
import com.template.model.vo.HistoricalExamVo;
import com.template.model.vo.ScorePageVo;
import com.template.model.vo.StudentExamNameVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 成绩 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartScoreMapper extends BaseMapper<SmartScore> {

    /**
     * 分页查询成绩
     *
     */
    IPage<ScorePageVo> querySmartScorePage(IPage<ScorePageVo> Page,
                                           @Param("name") String name,
                                           @Param("semester") String semester,
                                           @Param("grade") String grade,
                                           @Param("schoolClass") String schoolClass,
                                           @Param("subject") Integer subject,
                                           @Param("examType") Integer examType,
                                           @Param("MinScore") Double MinScore,
                                           @Param("MaxScore") Double MaxScore,
                                           @Param("userGradeId") Integer userGradeId,
                                           @Param("userSchoolClass") Integer userSchoolClass);

    /**
     * 查询成绩
     *
     */
    List<ScorePageVo> querySmartScores(@Param("name") String name,
                              @Param("semester") String semester,
                              @Param("grade") String grade,
                              @Param("schoolClass") String schoolClass,
                              @Param("subject") Integer subject,
                              @Param("examType") Integer examType,
                              @Param("MinScore") Double MinScore,
                              @Param("MaxScore") Double MaxScore);

    /**
     * 查询平均分
     *
     */
    Double getAverageScore(@Param("userId") int userId, @Param("semesterId") Integer semesterId, @Param("smartSemesterId") Integer smartSemesterId);

    /**
     * 查询考试名称
     */
    List<StudentExamNameVo> getStudentExamName(@Param("userId") int userId);

    /**
     * 查询历史考试
     */
    List<HistoricalExamVo> getHistoricalExam(@Param("userId") int userId, @Param("semesterId") int semesterId, @Param("examTypeId")int examTypeId);
}
