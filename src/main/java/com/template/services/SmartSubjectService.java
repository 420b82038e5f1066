/*
 * Service contract for subjects: inherited IService CRUD, a lookup taking a list of string ids,
 * and grade-scoped subjects returned as TimeGroupVo items.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartSubject;
import com.template.model.vo.TimeGroupVo;

import java.util.List;

/**
 * Description: 科目；服务类
 *
 **/
public interface SmartSubjectService extends IService<SmartSubject> {

    List<SmartSubject> getSmartSubjectIds(List<String> ids);

    /**
     * 年级(名称)下的科目, 年级为空时为全部科目
     */
    List<TimeGroupVo> queryGradeSubjects(String grade);
}
