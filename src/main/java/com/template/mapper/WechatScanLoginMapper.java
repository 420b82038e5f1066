/*
 * Plain MyBatis mapper, with no inherited CRUD, for meter and dashboard statistics. Month and day
 * totals are rebuilt per key through delete and insert pairs, and the read methods return prepared
 * summary types.
 */
package com.template.mapper;

import com.template.model.tongji.All;
import com.template.model.tongji.DAll;
import com.template.model.tongji.MeterMonthData;
import com.template.model.tongji.MonthMeterDetail;
import com.template.model.tongji.Tj;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 水电月/日统计与大屏统计
 */
@Repository
public interface WechatScanLoginMapper {

    /**
     * Takes the same month key as insertMonthMeter; both return an affected-row count.
     */
    int deleteMonthMeter(@Param("month") String month);

    /**
     * Receives only the month string and no row data, so the inserted values must be produced on
     * the SQL side.
     */
    int insertMonthMeter(@Param("month") String month);

    /**
     * Day-level counterpart of deleteMonthMeter, keyed by the day string given to insertDayMeter.
     */
    int deleteDayMeter(@Param("day") String day);

    /**
     * Like insertMonthMeter, it carries no row data, only the day key.
     */
    int insertDayMeter(@Param("day") String day);

    /** 今日各考勤状态人数 */
    List<Tj> getUserIdTj();

    /** 今日全勤率、出勤率、离校率 */
    All getUserIdTjt();

    /** 昨日与本月用量 */
    DAll getMeterTj(@Param("meterType") Integer meterType);

    /** 自 startDay 起每月用量 */
    List<MonthMeterDetail> getMonMeter(@Param("meterType") Integer meterType, @Param("startDay") String startDay);

    /**
     * The MeterMonthData argument serves as the filter and its type is also the row type returned.
     */
    List<MeterMonthData> getMeterMonthPage(MeterMonthData meterMonthData);

    /**
     * Day-level version of getMeterMonthPage, taking the same filter type.
     */
    List<MeterMonthData> getMeterDayPage(MeterMonthData meterMonthData);
}
