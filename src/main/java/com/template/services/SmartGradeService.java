/*
 * Grade service on MyBatis-Plus IService. It adds a full list, lookup by id or by the outside
 * system's grade number, and a single update that returns an int.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartGrade;

import java.util.List;

/**
 * 年级 服务类
 */
public interface SmartGradeService extends IService<SmartGrade> {

    List<SmartGrade> getSmartGrades();

    /** 按百胜年级编号查询 */
    SmartGrade querySmartGradeByBaisheng(String gradeNo);

    int updateSmartGrade(SmartGrade smartGrade);

    SmartGrade querySmartGradeById(Integer id);
}
