/*
 * Declares the class routes under /api/smartClass for an implementing controller: plain insert,
 * paging, deletion and listing by grade, plus insert and edit calls that also push the class to
 * two external systems, and a call that initialises class nodes there. Validated bodies come with
 * a BindingResult that the implementation must check.
 */
package com.template.api;

import com.template.model.pojo.SmartClass;
import com.template.model.request.insertSmartClassRequest;
import com.template.model.request.updateClassRequest;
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

@RequestMapping("/api/smartClass")
@Api(tags = "SmartClassControllerAPI", value = "班级")
public interface SmartClassControllerAPI {

    @PostMapping(value = "/insertSmartClass")
    @ApiOperation(value = "添加班级", notes = "添加班级数据", httpMethod = "POST")
    CommonResult insertSmartClass(@Validated @RequestBody SmartClass smartApply, BindingResult result);

    /**
     * name has no annotation, so Spring binds it as an optional request parameter that is null
     * when absent.
     */
    @GetMapping(value = "/queryPageSmartClasss")
    @ApiOperation(value = "班级分页数据", notes = "班级分页数据", httpMethod = "GET")
    CommonResult queryPageSmartClasss(@RequestParam int currentPage, @RequestParam int pageCount, String name);

    @GetMapping(value = "/deleteSmartClassById")
    @ApiOperation(value = "根据ID删除指定班级", notes = "根据ID删除指定班级", httpMethod = "GET")
    CommonResult deleteSmartClassById(@RequestParam int id);

    /**
     * gradeId is a required int; a missing or non-numeric value is rejected with 400.
     */
    @GetMapping(value = "/querySmartClasss")
    @ApiOperation(value = "年级下的班级", notes = "年级下的班级", httpMethod = "GET")
    CommonResult querySmartClasss(@RequestParam int gradeId);

    /**
     * Declares throws Exception, so a failure while syncing to the external systems propagates to
     * Spring's exception handling instead of becoming a CommonResult here.
     */
    @PostMapping(value = "/insertSmartClassToBaisheng")
    @ApiOperation(value = "添加班级并同步百胜和希沃", notes = "添加班级并同步百胜和希沃", httpMethod = "POST")
    CommonResult insertSmartClassToBaisheng(@Validated @RequestBody insertSmartClassRequest iscr, BindingResult result) throws Exception;

    @PostMapping(value = "/updateSmartClassById")
    @ApiOperation(value = "编辑班级数据", notes = "编辑班级数据并同步百胜和希沃", httpMethod = "POST")
    CommonResult updateSmartClassById(@Validated @RequestBody updateClassRequest ucr, BindingResult result) throws Exception;

    @GetMapping(value = "/initSchoolClasses")
    @ApiOperation(value = "初始化希沃班级节点", notes = "初始化希沃班级节点", httpMethod = "GET")
    CommonResult initSchoolClasses();
}
