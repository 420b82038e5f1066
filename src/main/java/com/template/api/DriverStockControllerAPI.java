/*
 * Declares the endpoints under /api/driver that a controller implements. Each returns a
 * CommonResult that @ResponseBody writes into the response body, and some take paging or filter
 * values bound from request parameters by name.
 */
package com.template.api;

import com.template.model.result.CommonResult;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/driver")
@Api(tags = "DriverStockController", value = "驾驶舱")
public interface DriverStockControllerAPI {

    @RequestMapping(value = "/getClassTj")
    @ResponseBody
    CommonResult getClassTj();

    @RequestMapping(value = "/getVisitorTj")
    @ResponseBody
    CommonResult getVisitorTj();

    /**
     * pageNum and pageSize are primitive ints with no default, so both must be sent; startDate and
     * endDate arrive as raw strings and are null when omitted.
     */
    @RequestMapping(value = "/queryPageSmartWarning")
    @ResponseBody
    CommonResult queryPageSmartWarning(int pageNum,
                                       int pageSize,String startDate,String endDate);

    @RequestMapping(value = "/getEnergyTj")
    @ResponseBody
    CommonResult getEnergyTj();

    @RequestMapping(value = "/getEnergyTjAvg")
    @ResponseBody
    CommonResult getEnergyTjAvg();

    /**
     * month is a boxed Integer, so an absent parameter reaches the implementation as null instead
     * of failing to bind.
     */
    @RequestMapping(value = "/getEnergyMonth")
    @ResponseBody
    CommonResult getEnergyMonth(Integer month);

    @RequestMapping(value = "/getDeviceT")
    @ResponseBody
    CommonResult getDeviceT();

    /**
     * meterType is an optional filter and is null when omitted, while both paging values are
     * mandatory.
     */
    @RequestMapping(value = "/getMeterPage")
    @ResponseBody
    CommonResult getMeterPage(int pageNum,
                              int pageSize,Integer meterType);

    @RequestMapping(value = "/getUserComp")
    @ResponseBody
    CommonResult getUserComp();

    /**
     * keyword and status are optional filters; status is null when the parameter is left out.
     */
    @RequestMapping(value = "/getUserPage")
    @ResponseBody
    CommonResult getUserPage(int pageNum,
                             int pageSize,String keyword,Integer status);

    @RequestMapping(value = "/getScorePer")
    @ResponseBody
    CommonResult getScorePer(String examName,String updateUser);

    @RequestMapping(value = "/getExamName")
    @ResponseBody
    CommonResult getExamName();

    @RequestMapping(value = "/getTeacherExam")
    @ResponseBody
    CommonResult getTeacherExam(String teacherId);
}
