package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.student.SmartSubjectManage;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 测评学科 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartSubjectManageMapper extends BaseMapper<SmartSubjectManage> {

    /**
     * 查询最大学期
     */
    String getMaxTerm();
}
