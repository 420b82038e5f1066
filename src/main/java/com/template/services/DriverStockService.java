/*
 * Declares the statistics queries: most return lists of Tj or TjFloat rows, getTeacherExam returns
 * a single Tj for one card number, and getMeterDetail and getUserPage wrap their rows in
 * PageHelper PageInfo. getVisitorTj is the only method taking LocalDateTime bounds; the others
 * filter by string dates, type codes, names or card numbers, or take no arguments.
 */
package com.template.services;

import com.github.pagehelper.PageInfo;
import com.template.model.tongji.MeterPage;
import com.template.model.tongji.Tj;
import com.template.model.tongji.TjFloat;
import com.template.model.tongji.userPage;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface DriverStockService {
    List<Tj> getClassTj();

    List<Tj> getVisitorTj(LocalDateTime fxCreateTime, LocalDateTime lxCreateTime);

    List<TjFloat> getEnergyTj();

    List<TjFloat> getEnergyMonth(@Param("date") String date ,@Param("type") Integer type);

    List<TjFloat>  getTotalDevice();

    List<TjFloat>  getOnlineDevice(@Param("date")  String date);

    PageInfo<MeterPage> getMeterDetail(@Param("meterType") Integer meterType);

    List<Tj> getUserComp();

    PageInfo<userPage> getUserPage(String name, Integer type);

    List<Tj>   getScorePer(@Param("examName") String examName, @Param("updateUser") String updateUser);

    List<Tj> getExamName();

    Tj getTeacherExam(@Param("cardNo") String cardNo);
}
