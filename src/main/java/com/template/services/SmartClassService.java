/*
 * MyBatis-Plus service for classes. It offers paging narrowed by name, listing by grade, two
 * duplicate checks within one grade, a full list, and single insert, update and fetch by id, where
 * insert and update return an int.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartClass;
import com.template.model.result.PageUtils;

import java.util.List;

/**
 * 班级 服务类
 */
public interface SmartClassService extends IService<SmartClass> {

    /**
     * Returns one page of classes wrapped in PageUtils, narrowed by the given name.
     */
    PageUtils<SmartClass> queryPageSmartClass(int currentPage, int pageCount, String name);

    List<SmartClass> getSmartClassByGradeID(int gradeId);

    /** 同年级同名班级数量 */
    int existSmartClass(String className, Integer gradeId);

    int insertSmartClass(SmartClass smartClass);

    SmartClass querySmartClassById(Integer id);

    /** 同年级中名称或班级号相同的班级 */
    SmartClass existSmartClassData(Integer gradeId, String name, Integer classNo);

    int updateSmartClass(SmartClass smartClass);

    List<SmartClass> getSmartClasss();

    SmartClass getSmartClassById(Integer id);
}
