/*
 * Declares score operations over MyBatis-Plus IService: insert, update, single and batch deletes,
 * keyword paging, filtered queries into ScorePageVo, an average score, and exam-name and history
 * lookups per student.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartScore;
import com.template.model.result.PageUtils;
import com.template.model.vo.HistoricalExamVo;
import com.template.model.vo.ScorePageVo;
import com.template.model.vo.StudentExamNameVo;

import java.util.List;

/**
 * Description: 成绩；服务类
 *
 **/
public interface SmartScoreService extends IService<SmartScore> {

    int insertSmartScore(SmartScore smartScore);

    int updateSmartScore(SmartScore smartScore);

    PageUtils<SmartScore> queryPageSmartScores(int pageNum, int pageSize, String keyword);

    int deleteSmartScoreById(int id);

    SmartScore getSmartById(int id);

    int deleteSmartScoreByIds(List<Integer> idList);

    /**
     * Filters by grade and class both as names (grade, schoolClass) and as ids (gradeId, classId);
     * minScore and maxScore are boxed Doubles and can be null, unlike the int paging values.
     */
    PageUtils<ScorePageVo> querySmartScorePage(int pageNum, int pageSize, String name, String semester, String grade, String schoolClass,
                                               Integer subject, Integer examType, Double minScore, Double maxScore, Integer gradeId, Integer classId);

    /**
     * Unpaged variant taking the same filters except gradeId and classId.
     */
    List<ScorePageVo> querySmartScores(String name, String semester, String grade, String schoolClass, Integer subject, Integer examType, Double minScore, Double maxScore);

    /**
     *  APP 个人下 平均成绩
     * @param semesterId 学期id
     * @param subjectId 科目id
     * @param studentId 学生id
     * @return 返回结果
     */
    Double getAverageScore(int studentId, Integer semesterId, Integer subjectId);


    List<StudentExamNameVo> getStudentExamName(int userId);

    /**
     * Takes int ids, so passing a null Integer semesterId or examTypeId from a StudentExamNameVo
     * would throw NullPointerException on unboxing.
     */
    List<HistoricalExamVo> getHistoricalExam(int studentId, int semesterId, int examTypeId);
}
