package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartAttendance;
import com.template.model.result.PageUtils;

import java.util.Date;
import java.util.List;

/**
 * Description: 考勤表；服务类
 *
 **/
public interface SmartAttendanceService extends IService<SmartAttendance> {

    /**
     * Time bounds are strings here, but queryAttendanceList takes Date, so convert to the type
     * each method expects.
     */
    List<SmartAttendance> queryAttendances(String start, String end);

    /**
     * 考勤信息
     * @param start
     * @param end
     * @return
     */
    List<SmartAttendance> queryExistAttendances(String start, String end);

    /**
     * The batch insert reports a boolean rather than a row count.
     */
    boolean insertAttendanceBatch(List<SmartAttendance> attendanceList);

    /**
     * APP 个人年度考勤总结 考勤数据
     * html
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 返回数据
     */
    List<SmartAttendance> queryAttendanceList(Date startTime, Date endTime);


    /**
     * APP 个人 年度考勤总结 历史数据 表格
     * html
     * @param userId 用户id
     * @param status 考勤状态
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 返回结果
     */
    List<SmartAttendance> getHistoricalAttendance(Integer userId, Integer status, Date startTime, Date endTime);

    List<Integer> getGroup();

    /**
     * Page number and size are primitive ints, so neither can be null.
     */
    PageUtils<SmartAttendance> queryPageSmartAttendances(int currentPage, int pageCount, String name);


}
