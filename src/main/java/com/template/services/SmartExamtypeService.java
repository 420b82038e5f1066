/*
 * Exam type service on MyBatis-Plus IService, adding lookup of the types tied to one grade id.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartExamtype;

import java.util.List;

/**
 * Description: 考试类型；服务类
 *
 **/
public interface SmartExamtypeService extends IService<SmartExamtype> {

    List<SmartExamtype> getSmartByGradeId(int gradeId);
}
