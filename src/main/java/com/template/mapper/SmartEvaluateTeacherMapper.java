package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;
import com.template.model.vo.EvaluateTeacherVo;
import org.apache.ibatis.annotations.Param;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 教师评测 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartEvaluateTeacherMapper extends BaseMapper<SmartEvaluateTeacher> {

    /**
     * 某学期的平均扣分
     */
    Double getAvgLowingScore(@Param("term") String term);

    /**
     * 最大学期总分前六的教师
     */
    List<EvaluateTeacherVo> smartTopTeacherList();
}
