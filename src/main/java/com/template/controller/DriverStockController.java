/*
 * REST endpoints for the dashboard statistics, most passing straight through to
 * DriverStockService, SmartWarningService or SmartUserService and wrapping the result in
 * CommonResult. Responses are encrypted by the class-level DESRespondSecret. A few endpoints
 * derive their own values: seven daily visitor counts, energy figures divided by the days elapsed
 * this month, a month string for the daily energy query, and a teacher's card number for exam
 * lookups. The paged list endpoints rely on PageHelper.
 */
package com.template.controller;

import com.github.pagehelper.PageHelper;
import com.template.annotation.DESRespondSecret;
import com.template.api.DriverStockControllerAPI;
import com.template.common.utils.DataBliu;
import com.template.model.pojo.SmartUser;
import com.template.model.result.CommonResult;
import com.template.model.tongji.TjFloat;
import com.template.model.vo.VisitorTjVo;
import com.template.services.DriverStockService;
import com.template.services.SmartUserService;
import com.template.services.SmartWarningService;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * 驾驶舱统计
 */
@RestController
@DESRespondSecret
public class DriverStockController implements DriverStockControllerAPI {

    @Autowired
    DriverStockService driverStockService;

    @Autowired
    SmartWarningService smartWarningService;

    @Autowired
    SmartUserService smartUserService;

    @Override
    public CommonResult getClassTj() {
        return CommonResult.ok(driverStockService.getClassTj());
    }

    /**
     * 近 7 天每天的进、出校人次
     */
    @Override
    public CommonResult getVisitorTj() {
        List<VisitorTjVo> result = new ArrayList<>();
        // i runs from 6 down to 0, so the seven entries go from the oldest day first to today
        // last.
        for (int i = 6; i >= 0; i--) {
            LocalDate day = LocalDate.now().minusDays(i);
            VisitorTjVo vo = new VisitorTjVo();
            vo.setDataTime(day.toString());
            // Each day runs from its start to LocalTime.MAX, the last nanosecond, so the whole day
            // is counted.
            vo.setTjs(driverStockService.getVisitorTj(day.atStartOfDay(), day.atTime(LocalTime.MAX)));
            result.add(vo);
        }
        return CommonResult.ok(result);
    }

    @Override
    public CommonResult queryPageSmartWarning(int pageNum, int pageSize, String startDate, String endDate) {
        return CommonResult.ok(smartWarningService.queryPageSmartWarning(pageNum, pageSize, startDate, endDate));
    }

    @Override
    public CommonResult getEnergyTj() {
        return CommonResult.ok(driverStockService.getEnergyTj());
    }

    /**
     * 本月日均用水、用电量
     */
    @Override
    public CommonResult getEnergyTjAvg() {
        List<TjFloat> tjs = driverStockService.getEnergyTj();
        // Divides by the day of the month, today included; on the 10th a value of 250 becomes 25
        // before DataBliu.getTwo is applied. Each TjFloat from the service is changed in place.
        int days = LocalDate.now().getDayOfMonth();
        for (TjFloat tj : tjs) {
            tj.setNum(DataBliu.getTwo(tj.getNum() / days));
        }
        return CommonResult.ok(tjs);
    }

    /**
     * 今年某月(默认本月)每天的用电量
     */
    @Override
    public CommonResult getEnergyMonth(Integer month) {
        // The year is always the current one, and a month outside 1–12 makes withMonth throw
        // DateTimeException. toString gives yyyy-MM, so month 3 gives the current year followed by
        // -03.
        YearMonth yearMonth = month == null ? YearMonth.now() : YearMonth.now().withMonth(month);
        return CommonResult.ok(driverStockService.getEnergyMonth(yearMonth.toString(), 1));
    }

    @Override
    public CommonResult getDeviceT() {
        Map<String, Object> result = new HashMap<>();
        result.put("total", driverStockService.getTotalDevice());
        // The online count is taken for today's date in yyyy-MM-dd form.
        result.put("online", driverStockService.getOnlineDevice(LocalDate.now().toString()));
        return CommonResult.ok(result);
    }

    @Override
    public CommonResult getMeterPage(int pageNum, int pageSize, Integer meterType) {
        // PageHelper.startPage applies to the next MyBatis query on this thread, so no other query
        // may run between it and the service call.
        PageHelper.startPage(pageNum, pageSize);
        return CommonResult.ok(driverStockService.getMeterDetail(meterType));
    }

    @Override
    public CommonResult getUserComp() {
        return CommonResult.ok(driverStockService.getUserComp());
    }

    @Override
    public CommonResult getUserPage(int pageNum, int pageSize, String keyword, Integer status) {
        PageHelper.startPage(pageNum, pageSize);
        return CommonResult.ok(driverStockService.getUserPage(keyword, status));
    }

    @Override
    public CommonResult getScorePer(String examName, String updateUser) {
        return CommonResult.ok(driverStockService.getScorePer(examName, updateUser));
    }

    @Override
    public CommonResult getExamName() {
        return CommonResult.ok(driverStockService.getExamName());
    }

    @Override
    public CommonResult getTeacherExam(String teacherId) {
        // teacherId must be numeric, or Integer.valueOf throws NumberFormatException; an unknown
        // id passes a null card number to the service.
        SmartUser teacher = smartUserService.getSmartById(Integer.valueOf(teacherId));
        return CommonResult.ok(driverStockService.getTeacherExam(teacher == null ? null : teacher.getCardNo()));
    }
}
