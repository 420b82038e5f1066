package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.student.SmartSubjectRule;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 学科评分标准 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartSubjectRuleMapper extends BaseMapper<SmartSubjectRule> {

}
