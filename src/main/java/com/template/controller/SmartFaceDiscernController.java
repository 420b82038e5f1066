/*
 * Builds a student's face-recognition track and today's door-access list, turning each request
 * into a start-date string in ISO yyyy-MM-dd form that goes to the service query; the result is
 * wrapped in CommonResult.ok.
 */
package com.template.controller;

import com.template.annotation.DESRespondSecret;
import com.template.api.SmartFaceDiscernControllerAPI;
import com.template.model.result.CommonResult;
import com.template.services.SmartFaceDiscernService;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;

/**
 * 人脸识别记录: 学生轨迹与门禁通行
 */
@RestController
@DESRespondSecret
public class SmartFaceDiscernController implements SmartFaceDiscernControllerAPI {

    /**
     * Field injection, so the service is only set once Spring has created the controller.
     */
    @Autowired
    SmartFaceDiscernService smartFaceDiscernService;

    /**
     * type: 1 今天 2 本周 3 本月, 其它为全部
     */
    @Override
    public CommonResult track(Integer studentId, int type) {
        LocalDate today = LocalDate.now();
        // Week start is the Monday of the current Monday-to-Sunday week, so a Wednesday request
        // starts two days back and a Sunday request starts six days back; any type other than 1, 2
        // or 3 leaves start null.
        LocalDate start = type == 1 ? today : type == 2 ? today.with(DayOfWeek.MONDAY) : type == 3 ? today.withDayOfMonth(1) : null;
        // A null start is passed as null rather than as a string, which leaves the service with no
        // lower date bound.
        return CommonResult.ok(smartFaceDiscernService.queryTrack(studentId, start == null ? null : start.toString()));
    }

    /**
     * 今天的门禁人脸通行记录, 最新在前
     */
    @Override
    public CommonResult access() {
        return CommonResult.ok(smartFaceDiscernService.queryAccess(LocalDate.now().toString()));
    }

    @Override
    public CommonResult lastSevenDaysTrack(int studentId) {
        // minusDays(6) plus today gives seven calendar days, so a request on the 10th starts from
        // the 4th.
        return CommonResult.ok(smartFaceDiscernService.queryTrack(studentId, LocalDate.now().minusDays(6).toString()));
    }
}
