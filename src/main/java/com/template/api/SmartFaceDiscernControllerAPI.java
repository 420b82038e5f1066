/*
 * Declares three GET endpoints under /api/smartFaceDiscern that a controller implements, each
 * returning a CommonResult for a student's track, door access or seven-day track.
 */
package com.template.api;

import com.template.model.result.CommonResult;

import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/api/smartFaceDiscern")
public interface SmartFaceDiscernControllerAPI {

    /**
     * studentId and type are both required, so a missing or non-numeric value rejects the request
     * with a 400.
     */
    @GetMapping(value = "/track")
    @ApiOperation(value = "学生轨迹", notes = "学生轨迹", httpMethod = "GET")
    CommonResult track(@RequestParam Integer studentId,
                       @RequestParam int type);

    @GetMapping(value = "/access")
    @ApiOperation(value = "门禁管理", notes = "门禁管理", httpMethod = "GET")
    CommonResult access();

    @GetMapping(value = "/lastSevenDaysTrack")
    @ApiOperation(value = "日常轨迹", notes = "日常轨迹", httpMethod = "GET")
    CommonResult lastSevenDaysTrack(@RequestParam int studentId);

}
