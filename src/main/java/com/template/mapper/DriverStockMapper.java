/*
 * Declares custom query methods whose rows come back as lists of Tj, TjFloat, MeterPage or
 * userPage. Each argument reaches the mapped SQL under its @Param name, and no method takes a
 * paging argument.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.tongji.MeterPage;
import com.template.model.tongji.Tj;
import com.template.model.tongji.TjFloat;
import com.template.model.tongji.userPage;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.poi.ss.formula.functions.T;
import org.springframework.stereotype.Repository;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 */
@Repository
public interface DriverStockMapper extends BaseMapper<T> {
    /**
     *查询班级名称
     */
    List<Tj> getClassTj();
    /**
     *统计进出校人数
     */
    List<Tj> getVisitorTj(@Param("start") LocalDateTime start, @Param("end")LocalDateTime end);
    /**
     *统计KPI
     */
    List<TjFloat> getEnergyTj();
    /**
     *查询每个月电量
     */
    List<TjFloat> getEnergyMonth(@Param("date")String date, @Param("type")Integer type);
    /**
     *查询总设备量
     */
    List<TjFloat> getTotalDevice();
    /**
     *查询在线设备量
     */
    List<TjFloat> getOnlineDevice(@Param("date")String date);
    /**
     *查询电表明细
     */
    List<MeterPage> getMeterDetail(@Param("meterType")Integer meterType);

    /**
     * 查询用户对比
     */
    List<Tj> getUserComp();

    /**
     * 查询用户分页信息
     */
    List<userPage> getUserPage(@Param("key") String key,@Param("identityId")Integer identityId);

    /**
     * Both filters are bound as the named strings examName and updateUser, and rows come back in
     * the same Tj shape as the class and visitor queries.
     */
    List<Tj> getScorePer(@Param("examName") String examName,@Param("updateUser") String updateUser);

    List<Tj> getExamName();

    /**
     * Filters on a card number bound as cardNo, the same key the student evaluation mapper uses.
     */
    List<Tj> getTeacherExam(@Param("cardNo") String cardNo);

}
