/*
 * Declares the Spring MVC routes under /api/hikvision that an implementing controller fulfils:
 * three POST callbacks through which the external platform pushes alarm, face-comparison and
 * key-person events, a GET for playback streams, and a POST that forwards a JSON request to the
 * platform. Only the three callbacks carry @PassToken; playback and general do not.
 */
package com.template.api;

import com.alibaba.fastjson.JSONObject;
import com.template.annotation.PassToken;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 海康: 事件订阅回调(由海康平台调用, 不带 token)与平台接口转发
 */
@RequestMapping("/api/hikvision")
@Api(tags = "HikvisionAPI", value = "海康")
public interface HikvisionAPI {

    /**
     * Takes the raw HttpServletRequest and returns void, so the implementation reads and parses
     * the body itself and the platform gets no response body.
     */
    @PassToken
    @PostMapping("subscription")
    @ApiOperation(value = "告警事件订阅回调", notes = "区域入侵、进入区域、离开区域、倒地", httpMethod = "POST")
    void subscription(HttpServletRequest request);

    @PassToken
    @PostMapping("faceComparison")
    @ApiOperation(value = "人脸比对事件订阅回调", notes = "人脸比对", httpMethod = "POST")
    void faceComparison(HttpServletRequest request);

    @PassToken
    @PostMapping("emphasisFace")
    @ApiOperation(value = "重点人员识别事件订阅回调", notes = "重点人员识别", httpMethod = "POST")
    void emphasisFace(HttpServletRequest request);

    @GetMapping("playback")
    @ApiOperation(value = "监控点回放取流", notes = "监控点回放取流", httpMethod = "GET")
    JSONObject playback();

    @PostMapping("general")
    @ApiOperation(value = "平台接口转发", notes = "{url: 接口路径, jsonBoxdy: 请求参数}", httpMethod = "POST")
    JSONObject general(@RequestBody JSONObject jsonObject);
}
