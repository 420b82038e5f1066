package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartExamtype;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 考试类型 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartExamtypeMapper extends BaseMapper<SmartExamtype> {
}
