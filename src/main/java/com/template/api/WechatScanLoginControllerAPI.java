/*
 * Declares the routes under /api/wechatScanLogin for an implementing controller, grouping several
 * concerns. Browser WeChat scan login runs login and then callback with the code and state sent
 * back; binding runs bindUserMac and then bindcallback, carrying phone and SMS code along.
 * Mini-program login uses vertify, with sendMessage and vertifyMessage to bind a phone. Meter jobs
 * read water and electricity meters and build daily and monthly totals, alongside statistics,
 * billing and phone-book queries.
 */
package com.template.api;

import com.template.model.result.CommonResult;
import com.template.model.tongji.MeterMonthData;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;

import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/wechatScanLogin")
@Api(tags = "WechatScanLoginController", value = "微信登录、小程序、水电表与大屏统计")
public interface WechatScanLoginControllerAPI {

    @GetMapping(value = "/login")
    @ApiOperation(value = "微信扫码授权", notes = "重定向到微信扫码登录地址", httpMethod = "GET")
    String login(Model model) throws UnsupportedEncodingException;

    /**
     * code and state are unannotated, so each is optional and null when absent.
     */
    @GetMapping(value = "/callback")
    @ApiOperation(value = "微信扫码回调", notes = "openid 已绑定则进入首页", httpMethod = "GET")
    String callback(String code, String state) throws UnsupportedEncodingException;

    @GetMapping(value = "/bindUserMac")
    @ApiOperation(value = "微信扫码授权(绑定)", notes = "手机号与短信验证码绑定微信", httpMethod = "GET")
    String bindUserMac(String phone, String messageCode) throws UnsupportedEncodingException;

    @GetMapping(value = "/bindcallback")
    @ApiOperation(value = "微信扫码绑定回调", notes = "绑定 openid 后进入首页", httpMethod = "GET")
    String bindcallback(String code, String state, String phone, String messageCode) throws UnsupportedEncodingException;

    /**
     * Returns plain text written as the body; throws Exception so meter read failures reach
     * Spring's exception handling.
     */
    @ResponseBody
    @GetMapping(value = "/insertElecMeterDetail")
    @ApiOperation(value = "读取电表插入电表详情", notes = "定时调用", httpMethod = "GET")
    String insertElecMeterDetail() throws Exception;

    @ResponseBody
    @GetMapping(value = "/insertWatMeterDetail")
    @ApiOperation(value = "读取水表插入水表详情", notes = "定时调用", httpMethod = "GET")
    String insertWatMeterDetail() throws Exception;

    /**
     * month has no annotation, so a request without it passes null, which the implementation must
     * treat like the empty case.
     */
    @ResponseBody
    @GetMapping(value = "/insertMonthMeter")
    @ApiOperation(value = "水电月统计", notes = "month 格式 yyyy-MM, 为空取本月", httpMethod = "GET")
    String insertMonthMeter(String month);

    @ResponseBody
    @GetMapping(value = "/insertDayMeter")
    @ApiOperation(value = "水电日统计", notes = "day 格式 yyyy-MM-dd, 为空取今天", httpMethod = "GET")
    String insertDayMeter(String day);

    @ResponseBody
    @GetMapping(value = "/getUserIdTj")
    @ApiOperation(value = "考勤大屏", notes = "今日各考勤状态人数", httpMethod = "GET")
    CommonResult getUserIdTj();

    @ResponseBody
    @GetMapping(value = "/getUserIdTjt")
    @ApiOperation(value = "考勤率", notes = "全勤率、出勤率、离校率", httpMethod = "GET")
    CommonResult getUserIdTjt();

    @ResponseBody
    @GetMapping(value = "/getWaterTj")
    @ApiOperation(value = "用水统计", notes = "昨日用水量、本月累用水量", httpMethod = "GET")
    CommonResult getWaterTj();

    @ResponseBody
    @GetMapping(value = "/getElcTj")
    @ApiOperation(value = "用电统计", notes = "昨日用电量、本月累用电量", httpMethod = "GET")
    CommonResult getElcTj();

    /**
     * Declares ParseException, which the implementation may let propagate.
     */
    @ResponseBody
    @GetMapping(value = "/getMonWater")
    @ApiOperation(value = "近四月用水量", notes = "近四月用水量", httpMethod = "GET")
    CommonResult getMonWater() throws ParseException;

    @ResponseBody
    @GetMapping(value = "/getMonElc")
    @ApiOperation(value = "近四月用电量", notes = "近四月用电量", httpMethod = "GET")
    CommonResult getMonElc() throws ParseException;

    /**
     * Filter criteria come as a JSON body while paging comes from required query parameters, so
     * both must be sent in the same request.
     */
    @ResponseBody
    @PostMapping(value = "/getMeterMonthPage")
    @ApiOperation(value = "水电月账单", notes = "分页", httpMethod = "POST")
    CommonResult getMeterMonthPage(@RequestBody MeterMonthData meterMonthData, @RequestParam int currentPage, @RequestParam int pageCount);

    @ResponseBody
    @PostMapping(value = "/getMeterDayPage")
    @ApiOperation(value = "水电日账单", notes = "分页", httpMethod = "POST")
    CommonResult getMeterDayPage(@RequestBody MeterMonthData meterMonthData, @RequestParam int currentPage, @RequestParam int pageCount);

    @ResponseBody
    @GetMapping(value = "/getPosition")
    @ApiOperation(value = "返回经纬度", notes = "随机轨迹", httpMethod = "GET")
    CommonResult getPosition();

    /**
     * code is optional, so a request without it passes null.
     */
    @ResponseBody
    @GetMapping(value = "/vertify")
    @ApiOperation(value = "小程序登录", notes = "code 换 openid, 已绑定则返回 token", httpMethod = "GET")
    CommonResult vertify(String code);

    @ResponseBody
    @GetMapping(value = "/sendMessage")
    @ApiOperation(value = "发送验证码", notes = "发送短信验证码", httpMethod = "GET")
    CommonResult sendMessage(String phone);

    @ResponseBody
    @GetMapping(value = "/vertifyMessage")
    @ApiOperation(value = "验证码验证", notes = "验证码与 wxcode 绑定小程序 openid", httpMethod = "GET")
    CommonResult vertifyMessage(String phone, String code, String wxcode);

    /**
     * id is an Integer without annotation, so it may be null.
     */
    @ResponseBody
    @GetMapping(value = "/queryPhoneBook")
    @ApiOperation(value = "查询通讯录", notes = "年级-班级-学生及家长", httpMethod = "GET")
    CommonResult queryPhoneBook(Integer id);
}
