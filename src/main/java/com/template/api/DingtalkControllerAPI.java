/*
 * Declares the endpoint under /api/DingTalk that a controller implements to refresh attendance
 * report data for a date range, page by page.
 */
package com.template.api;

import com.template.model.result.CommonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/api/DingTalk")
@Api(tags = "DingtalkController", value = "钉钉")
public interface DingtalkControllerAPI {

    @GetMapping(value="/UpdateAttReport")
    @ApiOperation(value = "更新考勤报表数据", httpMethod = "GET")
    public CommonResult queryAttReport(int pageNum,
                                       int pageSize,String startDate,String endDate);
}
