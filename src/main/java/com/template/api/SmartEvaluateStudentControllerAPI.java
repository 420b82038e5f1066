/*
 * Declares endpoints under /api/smartEvaluateStudent that a controller implements for subjects,
 * scoring rules, student scores and evaluation history. Three methods take a free-form fastjson
 * JSONObject body, one takes a SmartEvaluateStudent filter body with paging values, and the rest
 * take single request parameters.
 */
package com.template.api;

import com.alibaba.fastjson.JSONObject;
import com.template.model.evaluate.student.SmartEvaluateStudent;
import com.template.model.result.CommonResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/api/smartEvaluateStudent")
@Api(tags = "SmartEvaluateStudentControllerAPI", value = "学生评测")
public interface SmartEvaluateStudentControllerAPI {

    /**
     * The body binds to a generic JSONObject, so its fields are set by the implementation, not by
     * this signature; with no method attribute the mapping accepts any HTTP method even though the
     * docs say POST.
     */
    @RequestMapping(value="/operateSmartSubjectManage")
    @ApiOperation(value = "学科管理",httpMethod = "POST")
    CommonResult operateSmartSubjectManage(@Validated @RequestBody JSONObject request);

    /**
     * term is read from a request parameter and is null when absent.
     */
    @RequestMapping(value="/querySubjectManage")
    @ApiOperation(value = "查看学科",httpMethod = "POST")
    CommonResult querySubjectManage(String term);

    @RequestMapping(value="/operateSmartSubjectRule")
    @ApiOperation(value = "操作评分标准",httpMethod = "POST")
    CommonResult operateSmartSubjectRule(@Validated @RequestBody JSONObject request);

    @RequestMapping(value="/querySubjectRule")
    @ApiOperation(value = "查看评分标准",httpMethod = "POST")
    CommonResult querySubjectRule(String term);

    /**
     * The filter comes from the JSON body while pageNum and pageSize come from request parameters
     * and are null when omitted; no BindingResult follows, so a validation failure on the body is
     * thrown as an exception.
     */
    @RequestMapping(value="/queryEvaluateStudent")
    @ApiOperation(value = "查看评分标准",httpMethod = "POST")
    CommonResult queryEvaluateStudent(@Validated @RequestBody SmartEvaluateStudent smartEvaluateStudent,Integer pageNum, Integer pageSize);

    @RequestMapping(value="/evaluateScore")
    @ApiOperation(value = "学生评分",httpMethod = "POST")
    CommonResult evaluateScore(@Validated @RequestBody JSONObject request);

    /**
     * id is a boxed Integer, so a missing id reaches the implementation as null.
     */
    @RequestMapping(value="/queryDetailScore")
    @ApiOperation(value = "查看学生评分详情",httpMethod = "POST")
    CommonResult queryDetailScore(Integer id);

    /**
     * historicalEvaluation is the only GET-restricted mapping in this interface, and cardNo is
     * required.
     */
    @GetMapping(value = "/historicalEvaluation")
    @ApiOperation(value = "历史考评", notes = "历史考评", httpMethod = "GET")
    public CommonResult historicalEvaluation(@RequestParam String cardNo);
}
