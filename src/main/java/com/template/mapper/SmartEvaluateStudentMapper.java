package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.student.SmartEvaluateStudent;
import com.template.model.vo.HistoricalEvaluationVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 学生评价 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartEvaluateStudentMapper extends BaseMapper<SmartEvaluateStudent> {

    /**
     * 查询历史评价
     */
    List<HistoricalEvaluationVo> getHistoricalEvaluation(@Param("cardNo") String cardNo);
}
