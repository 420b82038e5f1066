package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartSubject;
import com.template.model.vo.TimeGroupVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 科目 Mapper 接口
 * </p>
 *
 */
@Repository
public interface SmartSubjectMapper extends BaseMapper<SmartSubject> {

    /**
     * 年级(名称)下的科目
     */
    List<TimeGroupVo> queryGradeSubjects(@Param("grade") String grade);
}
