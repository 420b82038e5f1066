/*
 * Declares semester operations over MyBatis-Plus IService: int-returning insert, update and
 * delete, lookup by name or id, keyword paging, and lookups by a point in time or a date range.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartSemester;
import com.template.model.result.PageUtils;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;

/**
 * Description: 学期表；服务类
 *
 **/
public interface SmartSemesterService extends IService<SmartSemester> {

    int insertSmartSemester(SmartSemester smartSemester);

    int updateSmartSemester(SmartSemester smartSemester);

    SmartSemester querySemesterByName(String name);

    PageUtils<SmartSemester> queryPageSmartSemesters(int pageNum, int pageSize, String keyword);

    int deleteSmartSemesterById(int id);

    SmartSemester getSmartById(int id);

    /**
     * 查询时间最近的学期
     * @return
     */
    List<SmartSemester> queryAppletSemesters();

    /**
     * Takes a LocalDateTime, while getSemesterTime takes java.util.Date bounds, so callers must
     * convert to the time type each method expects.
     */
    SmartSemester getSemester(LocalDateTime now);

    List<SmartSemester> getSemesterTime(Date startTime, Date endTime);
}
