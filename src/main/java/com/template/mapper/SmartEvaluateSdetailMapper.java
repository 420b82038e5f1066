package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.student.SmartEvaluateSdetail;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 学生评分明细 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartEvaluateSdetailMapper extends BaseMapper<SmartEvaluateSdetail> {

}
