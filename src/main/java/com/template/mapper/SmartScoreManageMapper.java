package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.teacher.SmartScoreManage;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 教师评分项 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartScoreManageMapper extends BaseMapper<SmartScoreManage> {

    /**
     * 查询最大学期
     */
    String getMaxTerm();
}
