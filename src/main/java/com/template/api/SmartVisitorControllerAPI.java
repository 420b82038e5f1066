/*
 * Declares the visitor routes under /api/smartVisitor for an implementing controller. Visitor
 * records can be added, edited, paged and deleted; parents and other visitors submit appointments,
 * which are paged and then approved or rejected through examineRecord; teachers page the visits
 * they may see; and access-control devices call turnOnTheDevice when a code is scanned.
 * testVisitorDevice pushes a user to a device as a visitor.
 */
package com.template.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.template.annotation.PassToken;
import com.template.model.pojo.SmartVisitor;
import com.template.model.request.otherAppointmentRequest;
import com.template.model.request.parentsAppointmentRequest;
import com.template.model.request.turnOnTheDeviceRequest;
import com.template.model.result.CommonResult;
import com.template.model.vo.TurnOnDeviceVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/api/smartVisitor")
@Api(tags = "SmartVisitorController", value = "访客")
public interface SmartVisitorControllerAPI {

    @PostMapping(value = "/insertSmartVisitor")
    @ApiOperation(value = "新增访客记录", notes = "新增访客记录", httpMethod = "POST")
    CommonResult insertSmartVisitor(@Validated @RequestBody SmartVisitor smartApply, BindingResult bindingResult);

    @PostMapping(value = "/updateSmartVisitorById")
    @ApiOperation(value = "编辑访客记录", notes = "编辑访客记录", httpMethod = "POST")
    CommonResult updateSmartVisitorById(@Validated @RequestBody SmartVisitor sa, BindingResult bindingResult);

    @GetMapping(value = "/queryPageSmartVisitor")
    @ApiOperation(value = "访客记录分页数据", notes = "访客记录分页数据", httpMethod = "GET")
    CommonResult queryPageSmartVisitor(@RequestParam int currentPage, @RequestParam int pageCount, String name);

    @GetMapping(value = "/deleteSmartVisitorById")
    @ApiOperation(value = "根据ID删除访客记录", notes = "已审核通过的记录不能删除", httpMethod = "GET")
    CommonResult deleteSmartVisitorById(@RequestParam int id);

    @PostMapping(value = "/parentsAppointment")
    @ApiOperation(value = "家长预约", notes = "家长预约到校看望学生", httpMethod = "POST")
    CommonResult parentsAppointment(@Validated @RequestBody parentsAppointmentRequest par, BindingResult bindingResult);

    @PostMapping(value = "/otherAppointment")
    @ApiOperation(value = "其他用户预约", notes = "其他访客预约到校", httpMethod = "POST")
    CommonResult otherAppointment(@Validated @RequestBody otherAppointmentRequest oar, BindingResult bindingResult);

    /**
     * Only currentPage, pageCount and type are required; userId and the five text filters carry no
     * annotation, so each is optional and null when absent.
     */
    @GetMapping(value = "/appointmentPageRecord")
    @ApiOperation(value = "预约审核记录分页数据", notes = "按用户、状态、时间段和关键字查询", httpMethod = "GET")
    CommonResult appointmentPageRecord(@RequestParam int currentPage, @RequestParam int pageCount, Integer userId,
                                       @RequestParam int type, String createStartTime, String createEndTime,
                                       String keyWord, String visitorStartTime, String visitorEndTime);

    /**
     * Both id and type are required ints, and the declared Exception lets failures from the
     * approval steps reach Spring's exception handling.
     */
    @GetMapping(value = "/examineRecord")
    @ApiOperation(value = "预约记录审核", notes = "type: 1同意 2拒绝", httpMethod = "GET")
    CommonResult examineRecord(@RequestParam int id, @RequestParam int type) throws Exception;

    /**
     * deviceNo is optional, so the implementation receives null when no device is named.
     */
    @GetMapping(value = "/testVisitorDevice")
    @ApiOperation(value = "测试访客下发门禁", notes = "将用户作为访客下发到在线门禁设备", httpMethod = "GET")
    CommonResult testVisitorDevice(@RequestParam int id, String deviceNo) throws Exception;

    /**
     * All four parameters are required ints, so a missing one is rejected with 400.
     */
    @GetMapping(value = "/visitingAgencys")
    @ApiOperation(value = "教师可查看的到访记录", notes = "班主任查看本班学生家长到访，有访客权限的查看其他访客", httpMethod = "GET")
    CommonResult visitingAgencys(@RequestParam int currentPage, @RequestParam int pageCount,
                                 @RequestParam int userId, @RequestParam int type);

    @PassToken
    @PostMapping(value = "/turnOnTheDevice")
    @ApiOperation(value = "门禁扫码开门", notes = "门禁设备扫码回调", httpMethod = "POST")
    TurnOnDeviceVo turnOnTheDevice(@RequestBody turnOnTheDeviceRequest data) throws JsonProcessingException;
}
