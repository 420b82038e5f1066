/*
 * Declares endpoints under /api/smartEvaluateTeacher that a controller implements for score items,
 * teacher scoring, score detail and comparison, rankings and an Excel export. Two methods take a
 * free-form fastjson JSONObject body, two take a SmartEvaluateTeacher filter, and the rest take
 * single request parameters. Only the two ranking mappings are restricted to GET.
 */
package com.template.api;

import com.alibaba.fastjson.JSONObject;
import com.template.model.evaluate.teacher.SmartEvaluateTeacher;
import com.template.model.result.CommonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/api/smartEvaluateTeacher")
@Api(tags = "SmartEvaluateTeacherControllerAPI", value = "综合素质")
public interface SmartEvaluateTeacherControllerAPI {

    /**
     * The JSONObject body carries no fixed schema in this signature; what keys it needs is up to
     * the implementation.
     */
    @RequestMapping(value="/operateSmartScoreManage")
    @ApiOperation(value = "评分项目管理",httpMethod = "POST")
    CommonResult operateSmartScoreManage(@Validated @RequestBody JSONObject request);

    @RequestMapping(value="/getScoreManage")
    @ApiOperation(value = "查看评分项",httpMethod = "POST")
    CommonResult getScoreManage(String term);

    /**
     * Filter fields come from the JSON body and paging values from request parameters, which are
     * null if omitted; with no BindingResult, a validation failure is thrown.
     */
    @RequestMapping(value="/getTeacherScoreList")
    @ApiOperation(value = "查看教师评分",httpMethod = "POST")
    CommonResult getTeacherScoreList(@Validated @RequestBody SmartEvaluateTeacher smartEvaluateTeacher,Integer pageNum,Integer pageSize);

    @RequestMapping(value = "/getTeacherScoreExcel")
    @ApiOperation(value = "导出教师评分",httpMethod = "POST")
    void getTeacherScoreExcel(SmartEvaluateTeacher smartEvaluateTeacher,HttpServletResponse response);


    /**
     * The same /evaluateScore path exists in the student interface; the different class-level
     * prefixes keep the two routes apart.
     */
    @RequestMapping(value="/evaluateScore")
    @ApiOperation(value = "教师评分",httpMethod = "POST")
    CommonResult evaluateScore(@Validated @RequestBody JSONObject request);


    @RequestMapping(value="/getTeacherScoreDetail")
    @ApiOperation(value = "获取教师分数详情",httpMethod = "POST")
    public CommonResult getTeacherScoreDetail(Integer id);


    @RequestMapping(value="/getScoreComparison")
    @ApiOperation(value = "分数对比",httpMethod = "POST")
    public CommonResult getScoreComparison(Integer id);

    /**
     * pageNum and pageSize are primitive ints without defaults, so both must be sent; subject is
     * optional.
     */
    @RequestMapping(value="/getScoreRank")
    @ApiOperation(value = "评分排行",httpMethod = "POST")
    public CommonResult getScoreRank(int pageNum,
                                     int pageSize,String subject);


    /**
     * The path lacks a leading slash; Spring joins it to the class-level prefix, giving
     * /api/smartEvaluateTeacher/queryTopSixTeacher just as with one.
     */
    @GetMapping(value="queryTopSixTeacher")
    @ApiOperation(value = "最受欢迎老师TOP6", notes = "最受欢迎老师TOP6", httpMethod = "GET")
    public CommonResult queryTopSixTeacher();


    @GetMapping(value="rankingList")
    @ApiOperation(value = "排行榜", notes = "排行榜", httpMethod = "GET")
    public CommonResult rankingList(String cardNo);
}
