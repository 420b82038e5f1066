package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.evaluate.teacher.SmartEvaluateTdetail;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 教师评分明细 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartEvaluateTdetailMapper extends BaseMapper<SmartEvaluateTdetail> {

    /**
     * 某学期某评分主项的平均得分
     */
    Double getAvgEvaluateScore(@Param("term") String term, @Param("scoreItem") String scoreItem);
}
