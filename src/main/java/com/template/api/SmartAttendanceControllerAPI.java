/*
 * Declares the attendance endpoints under /api/smartAttendance that a controller implements:
 * create and edit with validated JSON bodies, paged listing, delete by id, leave records, leave
 * requests and a user's attendance history for a date. Every method returns a CommonResult, and
 * each binds its own mix of required @RequestParam values and optional plain parameters.
 */
package com.template.api;

import com.template.model.pojo.SmartAttendance;
import com.template.model.request.askForLeaveRequest;
import com.template.model.result.CommonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/api/smartAttendance")
@Api(tags = "SmartAttendanceControllerAPI", value = "考勤")
public interface SmartAttendanceControllerAPI {

    /**
     * Validation failures on the body are gathered in bindingResult instead of being thrown; it
     * must directly follow the validated parameter, so the implementation decides how to report
     * the errors.
     */
    @PostMapping(value = "/insertSmartAttendance")
    @ApiOperation(value = "添加考勤", notes = "添加考勤数据", httpMethod = "POST")
    CommonResult insertSmartAttendance(@Validated @RequestBody SmartAttendance smartAttendance, BindingResult bindingResult);

    @PostMapping(value = "/updateSmartAttendanceById")
    @ApiOperation(value = "编辑考勤数据", notes = "编辑考勤数据", httpMethod = "POST")
    CommonResult updateSmartAttendanceById(@Validated @RequestBody SmartAttendance smartAttendance, BindingResult bindingResult);

    @GetMapping(value = "/queryPageSmartAttendance")
    @ApiOperation(value = "考勤分页数据", notes = "考勤分页数据", httpMethod = "GET")
    CommonResult queryPageSmartAttendances(@RequestParam int currentPage,
                                         @RequestParam int pageCount, String name);

    /**
     * Deletion is mapped to GET, so the id arrives as a required query parameter.
     */
    @GetMapping(value = "/deleteSmartAttendanceById")
    @ApiOperation(value = "根据ID删除指定考勤", notes = "根据ID删除指定考勤",httpMethod = "GET")
    CommonResult deleteSmartAttendanceById(@RequestParam int id);


    @GetMapping(value = "/queryLeaveRecords")
    @ApiOperation(value = "获取请假记录数据", notes = "获取请假记录数据", httpMethod = "GET")
    public CommonResult queryLeaveRecords();

    @GetMapping(value = "/queryAttendanceList")
    @ApiOperation(value = "首页班级考勤数据", notes = "首页班级考勤数据", httpMethod = "GET")
    public CommonResult queryAttendanceList();


    /**
     * This is the one method in the interface that declares throws Exception, so any checked
     * exception the implementation raises passes on to Spring MVC's exception handling.
     */
    @PostMapping(value = "/askForLeave")
    @ApiOperation(value = "百胜学生请假接口", notes = "百胜学生请假接口", httpMethod = "POST")
    public CommonResult askForLeave(@Validated @RequestBody askForLeaveRequest request, BindingResult bindingResult) throws Exception;


    /**
     * Both parameters are required; dateTime is bound as a plain String, so no date conversion
     * happens at binding time.
     */
    @GetMapping(value = "/historicalAttendance")
    @ApiOperation(value = "历史出勤", notes = "历史出勤", httpMethod = "GET")
    public CommonResult historicalAttendance(@RequestParam int userId,
                                             @RequestParam String dateTime);
}
