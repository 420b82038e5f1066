/*
 * Runs WeChat sign-in for a management portal and a mini-program, issues and checks SMS codes,
 * polls water and electricity meters into detail rows, and serves statistics and a class phone
 * book. Portal login goes through login, then callback: the service checks the state, trades the
 * code for an openid, finds the user by openid, and redirects with a JWT and an AES-encrypted user
 * id if the user has at least one non-deleted authority row. Binding goes through bindUserMac,
 * then bindcallback, or through vertifyMessage for the mini-program. These flows share SMS code
 * rows: sendMessage writes them with a five-minute expiry, and the binding methods mark them
 * verified.
 */
package com.template.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.template.annotation.DESRespondSecret;
import com.template.annotation.PassToken;
import com.template.api.WechatScanLoginControllerAPI;
import com.template.common.utils.AesUtils;
import com.template.common.utils.GetVertifyCode;
import com.template.common.utils.HttpClientUtils;
import com.template.common.utils.HttpsClient;
import com.template.common.utils.JWTUtil;
import com.template.common.utils.PropertiesUtil;
import com.template.common.utils.RandomTrackAlgorithm;
import com.template.common.utils.SendSms;
import com.template.common.utils.TimeExchange;
import com.template.common.utils.TimeExchange2;
import com.template.common.utils.UUIDUtil;
import com.template.config.MeterConfig;
import com.template.config.WechatConfig;
import com.template.model.enumModel.eIdentityStatu;
import com.template.model.phoneBook.BookUser;
import com.template.model.phoneBook.ClassBook;
import com.template.model.phoneBook.GradeBook;
import com.template.model.pojo.SmartAuthority;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartDepartment;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartMeter;
import com.template.model.pojo.SmartMeterDetail;
import com.template.model.pojo.SmartUser;
import com.template.model.pojo.SmsCode;
import com.template.model.result.CommonResult;
import com.template.model.tongji.All;
import com.template.model.tongji.DAll;
import com.template.model.tongji.ElecData;
import com.template.model.tongji.MeterMonthData;
import com.template.model.tongji.MonthMeterDetail;
import com.template.model.tongji.Tj;
import com.template.model.tongji.WatData;
import com.template.model.vo.AffiliateParentVo;
import com.template.model.vo.WechatUserVo;
import com.template.model.weixin.AccessToken;
import com.template.services.SmartAuthorGroupService;
import com.template.services.SmartAuthorityService;
import com.template.services.SmartClassService;
import com.template.services.SmartDepartmentService;
import com.template.services.SmartGradeService;
import com.template.services.SmartMeterDetailService;
import com.template.services.SmartMeterService;
import com.template.services.SmartUserService;
import com.template.services.SmsCodeService;
import com.template.services.WechatScanLoginService;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Spring MVC controller whose request mappings come from WechatScanLoginControllerAPI. Methods
 * returning String give view names, and the "redirect:" prefix makes Spring send an HTTP redirect.
 * Methods returning CommonResult give response bodies.
 */
@Controller
public class WechatScanLoginController implements WechatScanLoginControllerAPI {

    private static Logger logger = LoggerFactory.getLogger(WechatScanLoginController.class);

    @Autowired
    private WechatScanLoginService wechatScanLoginService;
    @Autowired
    public SmartUserService smartUserService;
    @Autowired
    public SmartAuthorityService smartAuthorityService;
    @Autowired
    public SmartAuthorGroupService smartAuthorGroupService;
    @Autowired
    public SmartDepartmentService smartDepartmentService;
    @Autowired
    public SmsCodeService smsCodeService;
    @Autowired
    public SmartGradeService smartGradeService;
    @Autowired
    public SmartClassService smartClassService;
    @Autowired
    public SmartMeterService smartMeterService;
    @Autowired
    public SmartMeterDetailService smartMeterDetailService;
    /**
     * Supplies the WeChat API base URL that vertify and vertifyMessage put in front of the
     * jscode2session path.
     */
    @Autowired
    public WechatConfig wechatConfig;
    /**
     * Supplies the meter gateway base URL that both meter polling methods build their request
     * addresses from.
     */
    @Autowired
    public MeterConfig meterConfig;

    /**
     * @Description:微信扫码 授权
     */
    @Override
    @PassToken
    public String login(Model model) throws UnsupportedEncodingException {
        // The service builds the authorization URL. Only the map's "url" entry is used here.
        Map<String, String> wechatLoginUrl = wechatScanLoginService.wechatLoginUrl();
        String url = wechatLoginUrl.get("url");
        logger.info(url);
        return "redirect:" + url;

    }

    /**
     * @param code  授权码，用户同意授权后获取code, 即授权码
     * @param state 必填。这是用户进入页面被重定向传递过来的参数
     * @throws UnsupportedEncodingException
     * @Description:重定向到回调地址
     */
    @Override
    @PassToken
    public String callback(String code, String state) throws UnsupportedEncodingException {
        // Callback entry point. Both code and state must be non-null, or the method goes straight
        // to the final return.
        logger.info(code + "=====" + state);
        if (code != null && state != null) {
            // The state is checked before the code is exchanged, so a rejected state never reaches
            // the token request. It redirects to login with a URL-encoded message.
            if (!wechatScanLoginService.checkState(state)) {
                return "redirect:https://www.portal-host.example/smartManage/#/login?message=" + URLEncoder.encode("请勿非法进入", "UTF-8");
            } else {
                // Trades the one-time code for an access token that carries the openid. A null
                // token skips everything below and returns null.
                AccessToken access = wechatScanLoginService.getAccessToken(code);
                logger.info("access:" + access);
                if (access != null) {
                    String openid = access.getOpenid();
                    logger.info("openid: " + openid);
                    //登录 查询openid  是否存在  不存在 则进入绑定  手机验证
                    SmartUser user = wechatScanLoginService.selectByOpenid(openid);

                    // No user holds this openid yet. The login page is told to bind first, which
                    // happens through bindUserMac and bindcallback.
                    if (user == null) {
                        return "redirect:https://www.portal-host.example/smartManage/#/login?message=" + URLEncoder.encode("请绑定信息", "UTF-8");
                    } else {
                        //生成Token
                        String token = JWTUtil.getToken(user, null);
                        // userhead is the user id encrypted by AesUtils. It travels next to the
                        // JWT in the redirect query string.
                        String userhead = AesUtils.encrypt(String.valueOf(user.getId()));
                        //判断当前登录用户的权限
                        QueryWrapper<SmartAuthority> queryWrapper1 = new QueryWrapper<>();
                        // Access needs at least one authority row for this user id with deleted =
                        // 0. Otherwise the user goes to login with a no-permission message.
                        queryWrapper1.eq("deleted", 0);
                        queryWrapper1.eq("user_id", user.getId());
                        List<SmartAuthority> query = smartAuthorityService.getAuthorByKey(queryWrapper1);
                        if (query.size() > 0) {

                            return "redirect:https://www.portal-host.example/smartManage/#/wanzai/home?token=" + token + "&userhead=" + userhead;
                        } else {

                            return "redirect:https://www.portal-host.example/smartManage/#/login?message=" + URLEncoder.encode("无登录权限", "UTF-8");
                        }

                    }
                }
            }
        }
        // Reached when code or state is null, or when the token exchange returns null.
        return null;

    }

    /**
     * @Description:微信扫码 授权(绑定)
     */
    @Override
    @PassToken
    public String bindUserMac(String phone, String messageCode) throws UnsupportedEncodingException {
        // isBlank also rejects whitespace-only values, so "  " counts as missing.
        if (StringUtils.isBlank(phone) || StringUtils.isBlank(messageCode)) {
            return "redirect:https://www.portal-host.example/smartManage/#/login?message=" + URLEncoder.encode("请输入信息", "UTF-8");
        } else {
            // The service builds the bind authorization URL from the phone and the SMS code. The
            // code is checked later, in bindcallback, not here.
            Map<String, String> wechatLoginUrl = wechatScanLoginService.wechatBindUrl(phone, messageCode);
            String url = wechatLoginUrl.get("url");
            logger.info(url);
            return "redirect:" + url;
        }

    }

    /**
     * @param code  授权码，用户同意授权后获取code, 即授权码
     * @param state 必填。这是用户进入页面被重定向传递过来的参数
     * @throws UnsupportedEncodingException
     * @Description:微信开放平台回调
     */
    @Override
    @PassToken
    public String bindcallback(String code, String state, String phone, String messageCode)
            throws UnsupportedEncodingException {
        logger.info(code + "===" + state + "==" + messageCode);
        if (code != null && state != null) {
            // Uses the same state check as callback, before any SMS or user lookup.
            if (!wechatScanLoginService.checkState(state)) {
                return "redirect:https://www.portal-host.example/smartManage/#/login?message=" + URLEncoder.encode("请勿非法进入", "UTF-8");
            } else {
                AccessToken access = wechatScanLoginService.getAccessToken(code);
                if (access != null) {
                    String openid = access.getOpenid();
                    //判断验证码是否有效
                    QueryWrapper<SmsCode> queryWrapper1 = new QueryWrapper<>();
                    // A code is valid only if all of these hold: not deleted, not yet verified
                    // (is_verify 0), matching phone and code, and expiration_time at or after now.
                    // Because of ge, a code expiring at this exact instant still counts.
                    queryWrapper1.eq("deleted", 0);
                    queryWrapper1.eq("is_verify", 0);
                    queryWrapper1.eq("phone_number", phone);
                    queryWrapper1.eq("code", messageCode);
                    queryWrapper1.ge("expiration_time", new Date());
                    List<SmsCode> listc = smsCodeService.getSmsCodeByKey(queryWrapper1);
                    // An empty result covers a wrong code, an expired code and an already-used
                    // code alike. All three get the same message.
                    if (listc.isEmpty()) {
                        return "redirect:https://www.portal-host.example/smartManage/#/login?message=" + URLEncoder.encode("验证码已失效", "UTF-8");
                    }
                    QueryWrapper<SmartUser> queryWrapper2 = new QueryWrapper<>();
                    // Matches non-deleted users by phone. If several match, only the first gets
                    // the openid and the token.
                    queryWrapper2.eq("deleted", 0);
                    queryWrapper2.eq("phone", phone);
                    List<SmartUser> userc = smartUserService.list(queryWrapper2);
                    if (userc.isEmpty()) {
                        return "redirect:https://www.portal-host.example/smartManage/#/login?message=" + URLEncoder.encode("用户不存在", "UTF-8");
                    }
                    userc.get(0).setOpenId(openid);
                    // The openid is saved through the service. The SMS code is used up, and a
                    // token issued, only when at least one row was updated.
                    int m = wechatScanLoginService.updateSmartUser(userc.get(0));
                    if (m > 0) {
                        // Setting is_verify to "1" makes this code fail the validity query from
                        // then on, so it cannot bind twice.
                        listc.get(0).setIsVerify("1");
                        smsCodeService.updateById(listc.get(0));
                        //生成Token
                        String token = JWTUtil.getToken(userc.get(0), null);
                        //判断当前登录用户的权限
                        QueryWrapper<SmartAuthority> queryWrapper3 = new QueryWrapper<>();
                        queryWrapper3.eq("deleted", 0);
                        queryWrapper3.eq("user_id", userc.get(0).getId());
                        List<SmartAuthority> query = smartAuthorityService.getAuthorByKey(queryWrapper3);
                        // Same authority gate as callback. Here userhead is computed only on the
                        // success branch.
                        if (query.size() > 0) {
                            String userhead = AesUtils.encrypt(String.valueOf(userc.get(0).getId()));
                            return "redirect:https://www.portal-host.example/smartManage/#/wanzai/home?token=" + token + "&userhead=" + userhead;
                        } else {
                            return "redirect:https://www.portal-host.example/smartManage/#/login?message=" + URLEncoder.encode("无登录权限", "UTF-8");
                        }

                    }
                }
            }
        }
        // Fallback for a null code or state, a null access token, or an openid update that touched
        // zero rows.
        return "redirect:https://www.portal-host.example/smartManage/#/login?message=" + URLEncoder.encode("系统异常", "UTF-8");

    }

    /**
     * @Description:定时查询设备  插入到电表详情(含未绑定)
     */
    @Override
    @PassToken
    public String insertElecMeterDetail() throws Exception {

        QueryWrapper<SmartMeter> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        // Picks the non-deleted meters with meter_type 1, which this method treats as electricity
        // meters. The detail rows it writes use the same type.
        queryWrapper1.eq("meter_type", 1);
        List<SmartMeter> list = smartMeterService.list(queryWrapper1);
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // Each meter is asked for its data by device number, one at a time. An exception
                // on one meter ends the whole run, because the method declares throws Exception.
                String msg = HttpsClient.get(meterConfig.getUrl() + "dtu/find?deviceNum=" + list.get(i).getMeterNo());
                JSONObject result = JSONObject.parseObject(msg);
                Integer state = result.getInteger("Status");
                // A reading is stored only when the gateway reply has Status 1. Any other status
                // skips that meter.
                if (state == 1) {
                    //最后一条记录用于计算耗电量
                    Double lastRecord = 0.0;
                    //根据电表ID 查找电表详情  读取最后插入的一条数据的 数值
                    QueryWrapper<SmartMeterDetail> queryWrapper2 = new QueryWrapper<>();
                    queryWrapper2.eq("deleted", 0);
                    queryWrapper2.eq("meter_type", 1);
                    queryWrapper2.eq("meter_id", list.get(i).getId());
                    // Sorting by id, highest first, makes the first row the most recently inserted
                    // reading. With no rows, lastRecord stays 0.0, so a meter's first detail row
                    // counts its whole reading as consumption.
                    queryWrapper2.orderByDesc("id");
                    List<SmartMeterDetail> detailList = smartMeterDetailService.list(queryWrapper2);
                    if (!detailList.isEmpty()) {
                        // meterPowerRecord holds the running total, not the consumption for one
                        // interval.
                        lastRecord = detailList.get(0).getMeterPowerRecord();
                    }
                    JSONObject data = result.getJSONObject("Data");
                    ElecData elecData = JSONObject.parseObject(data.toString(), ElecData.class);
                    SmartMeterDetail smartMeterDetail = new SmartMeterDetail();
                    smartMeterDetail.setMeterId(list.get(i).getId());
                    smartMeterDetail.setMeterType(1);
                    //实时最新电量 除以100即得大小
                    String display = elecData.getDisplay();
                    smartMeterDetail.setMeterPowerRecord(Double.parseDouble(display) / Double.parseDouble("100"));
                    smartMeterDetail.setMeterPower(Double.parseDouble(display) / Double.parseDouble("100") - lastRecord);
                    // The timestamp comes from the device's communication time, not the server
                    // clock, and must match yyyy-MM-dd HH:mm:ss.
                    smartMeterDetail.setCreateTime(TimeExchange.StringToDate(elecData.getCommunication(), "yyyy-MM-dd HH:mm:ss"));
                    logger.info("=====" + smartMeterDetail.getMeterPowerRecord());
                    smartMeterDetailService.insertSmartMeterDetail(smartMeterDetail);

                }
            }

        }
        // The same text comes back however many meters were polled or skipped.
        return "插入完毕";
    }

    /**
     * @Description:定时查询设备  插入到水表详情
     */
    @Override
    @PassToken
    public String insertWatMeterDetail() throws Exception {
        QueryWrapper<SmartMeter> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        // Picks the non-deleted meters with meter_type 0, the water meters, for polling in the
        // same way as insertElecMeterDetail.
        queryWrapper1.eq("meter_type", 0);
        List<SmartMeter> list = smartMeterService.list(queryWrapper1);
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                // The water query goes to the gateway's wat/find path as a JSON body, with the
                // fixed type "5" and the meter number as the address.
                jsonObject.put("type", "5");
                jsonObject.put("address", list.get(i).getMeterNo());
                String msg = HttpsClient.sendJson(meterConfig.getUrl() + "wat/find", jsonObject);
                JSONObject result = JSONObject.parseObject(msg);
                Integer state = result.getInteger("Status");
                if (state == 1) {
                    //最后一条记录用于计算用水量
                    Double lastRecord = 0.0;
                    //根据水表ID 查找水表详情  读取最后插入的一条数据的 数值
                    QueryWrapper<SmartMeterDetail> queryWrapper2 = new QueryWrapper<>();
                    queryWrapper2.eq("deleted", 0);
                    queryWrapper2.eq("meter_type", 0);
                    queryWrapper2.eq("meter_id", list.get(i).getId());
                    queryWrapper2.orderByDesc("id");
                    // Reads the previous reading the same way as for electricity: highest id
                    // first, falling back to 0.0 when the meter has no rows.
                    List<SmartMeterDetail> detailList = smartMeterDetailService.list(queryWrapper2);
                    if (!detailList.isEmpty()) {
                        lastRecord = detailList.get(0).getMeterPowerRecord();
                    }
                    JSONObject data = result.getJSONObject("Data");
                    WatData watData = JSONObject.parseObject(data.toString(), WatData.class);
                    SmartMeterDetail smartMeterDetail = new SmartMeterDetail();
                    smartMeterDetail.setMeterId(list.get(i).getId());
                    smartMeterDetail.setMeterType(0);
                    //实时最新水量 除以100即得大小
                    String display = watData.getQuantity();
                    // quantity is also in hundredths. For example, "5000" gives a record of 50.00,
                    // and after a last record of 48.50, a usage of 1.50.
                    smartMeterDetail.setMeterPowerRecord(Double.parseDouble(display) / Double.parseDouble("100"));
                    smartMeterDetail.setMeterPower(Double.parseDouble(display) / Double.parseDouble("100") - lastRecord);
                    // The timestamp comes from the meter's lastUpdate field, in yyyy-MM-dd
                    // HH:mm:ss.
                    smartMeterDetail.setCreateTime(TimeExchange.StringToDate(watData.getLastUpdate(), "yyyy-MM-dd HH:mm:ss"));
                    logger.info("=====" + smartMeterDetail.getMeterPowerRecord());
                    smartMeterDetailService.insertSmartMeterDetail(smartMeterDetail);

                }
            }

        }
        return "插入完毕";
    }

    /**
     * @Description:月定时任务统计数据
     */
    @Override
    @PassToken
    public String insertMonthMeter(String month) {
        if (month == null) {
            // A null month defaults to the value from TimeExchange2.getMonth(). The service gets
            // the month in whatever format that helper returns.
            month = TimeExchange2.getMonth();
        }
        wechatScanLoginService.insertMonthMeter(month);
        return "插入完毕";
    }

    /**
     * @Description:每天定时任务统计数据
     */
    @Override
    @PassToken
    public String insertDayMeter(String day) {
        if (day == null) {
            // A null day defaults to TimeExchange2.getDateStr(). Both defaults are read from the
            // clock at call time.
            day = TimeExchange2.getDateStr();
        }
        wechatScanLoginService.insertDayMeter(day);
        return "插入完毕";
    }

    /**
     * @Description:考勤大屏
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult getUserIdTj() {

        // The attendance and meter statistics below are computed entirely in the service. Each
        // handler just wraps the result in CommonResult.ok.
        List<Tj> list = wechatScanLoginService.getUserIdTj();
        return CommonResult.ok(list);
    }

    /**
     * @Description:考勤，`全勤率、出勤率、离校率`
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult getUserIdTjt() {

        All list = wechatScanLoginService.getUserIdTjt();
        return CommonResult.ok(list);
    }

    /**
     * @Description:水，`昨日用水量、本月累用水量`
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult getWaterTj() {
        DAll list = wechatScanLoginService.getWaterTj();
        return CommonResult.ok(list);
    }

    /**
     * @Description:电，`昨日用电量、本月累用电量`
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult getElcTj() {
        DAll list = wechatScanLoginService.getElcTj();
        return CommonResult.ok(list);
    }

    /**
     * @Description:水，`近四月用水量`
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult getMonWater() throws ParseException {

        List<MonthMeterDetail> list = wechatScanLoginService.getMonWater();
        return CommonResult.ok(list);
    }

    /**
     * @Description:电  `近四月用电`
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult getMonElc() throws ParseException {
        List<MonthMeterDetail> list = wechatScanLoginService.getMonElc();
        return CommonResult.ok(list);
    }

    /**
     * @Description:返回水电月账单
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult getMeterMonthPage(@RequestBody MeterMonthData meterMonthData, int currentPage, int pageCount) {
        // PageHelper.startPage ties paging to the current thread and applies it to the next query
        // run. That must be the service's query, so nothing may query in between. For example,
        // page 2 with pageCount 10 returns rows 11 to 20.
        PageHelper.startPage(currentPage, pageCount);
        PageInfo<MeterMonthData> list = wechatScanLoginService.getMeterMonthPage(meterMonthData);
        return CommonResult.ok(list);
    }

    /**
     * @Description:返回水电日账单
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult getMeterDayPage(@RequestBody MeterMonthData meterMonthData, int currentPage, int pageCount) {

        // Uses the same PageHelper sequence as the monthly bill. startPage must directly come
        // before the service query it pages.
        PageHelper.startPage(currentPage, pageCount);
        PageInfo<MeterMonthData> list = wechatScanLoginService.getMeterDayPage(meterMonthData);
        return CommonResult.ok(list);
    }


    /**
     * @Description:返回经纬度
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult getPosition() {
        // The nested lists of BigDecimal from RandomTrackAlgorithm are returned unchanged.
        List<List<BigDecimal>> ld = RandomTrackAlgorithm.getPosition();
        return CommonResult.ok(ld);
    }

    /**
     * @Description: 微信开发平台验证 获得openid code临时 验证 登录有权限则进入
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult vertify(String code) {

        // A blank code is rejected before any call goes out to WeChat.
        if (StringUtils.isBlank(code)) {
            return CommonResult.fail("请传入code");
        }
        // Builds the WeChat jscode2session request from the configured API base, the appidx and
        // secretx properties, and the mini-program code.
        String url = wechatConfig.getApi() + "sns/jscode2session?appid=" + PropertiesUtil.getValue("appidx")
                + "&secret=" + PropertiesUtil.getValue("secretx") + "&js_code=" + code
                + "&grant_type=authorization_code";
        String json = HttpClientUtils.getInstance().sendHttpGet(url);
        //转成对象
        Gson gson = new Gson();
        // Gson reads the reply into a string map, so only top-level string fields such as openid
        // are expected.
        HashMap<String, String> userMap = gson.fromJson(json.toString(),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        String openid = "";
        try {
            // When the reply has no openid, get returns null. Calling toString then throws, and
            // the catch turns that into the "code异常" failure.
            openid = userMap.get("openid").toString();
        } catch (Exception e) {
            return CommonResult.fail("code异常");
        }
        QueryWrapper<SmartUser> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("is_cancel", 0);
        // Users are matched on x_open_id, the mini-program openid that vertifyMessage stores.
        // Deleted or cancelled users are excluded.
        queryWrapper1.eq("x_open_id", openid);
        List<SmartUser> user = smartUserService.list(queryWrapper1);
        if (user.isEmpty()) {
            return CommonResult.fail("请绑定后再进入");
        }
        // All departments are loaded once here and reused for every user's department path.
        List<SmartDepartment> departments = smartDepartmentService.list(null);

        long expired = 1471228928L;//token过期时间
        // The token is built from the first matching user only, even if several rows share the
        // openid.
        String token = JWTUtil.getToken(user.get(0), expired);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        //userData
        List<WechatUserVo> userDatas = new ArrayList<>();
        for (SmartUser su : user) {
            WechatUserVo userData = new WechatUserVo();
            userData.setId(su.getId());
            userData.setCardNo(su.getCardNo());
            userData.setTimeGroupId(su.getTimeGroupId());
            userData.setName(su.getName());
            //身份 */
            userData.setIdentityId(su.getIdentityId());
            /*身份证*/
            userData.setIdCard(su.getIdCard());
            /*性别 */
            userData.setSexId(su.getSexId());
            //部门
            userData.setDepartmentId(su.getDepartmentId());
            // The department path is the ancestor path plus "/" plus the user's own department.
            // For example, parent "School" with department "Office" gives "School/Office". With no
            // ancestor found, it is just "Office".
            Optional<SmartDepartment> department = departments.stream().filter(e -> e.getId().equals(su.getDepartmentId())).findFirst();
            if (department != null && department.isPresent()) {
                String departmentName = QueryParentDepartments(department.get().getParentId(), departments, null);
                userData.setDepartmentName((departmentName == null ? "" : departmentName + "/") + department.get().getName());
            }
            //头像
            userData.setHeadImage(su.getHeadImage());
            if (org.springframework.util.StringUtils.hasText(su.getGrade())) {
                // The grade is copied only if its string equals the id of some existing grade. The
                // grade list is reloaded for each user who has a grade.
                List<SmartGrade> grades = smartGradeService.list(null);
                Optional<SmartGrade> oGrade = grades.stream().filter(e -> String.valueOf(e.getId()).equals(su.getGrade())).findFirst();
                if (oGrade != null && oGrade.isPresent()) {
                    userData.setGrade(su.getGrade());
                }
            }
            //学生时有学院 /*学院 */
            userData.setCollege(su.getCollege());
            //学生时有专业 /*专业 */
            userData.setSpeciality(su.getSpeciality());
            //学生时有 班级 /*班级 */
            userData.setSchoolClass(su.getSchoolClass());
            //校区
            userData.setCampus(su.getCampus());
            //学生时有校区 /*寝室号 */
            userData.setDormitoryNumber(su.getDormitoryNumber());
            //手机
            userData.setPhone(su.getPhone());
            /*所属附属id ;"userParents"人员分类结构数组*/
            userData.setAffiliate(su.getAffiliate());

            if (su.getIdentityId() == eIdentityStatu.Student.getValue()) {
                // For a student, affiliateName joins the names of the parents returned by
                // queryAffiliateParents, separated by commas.
                List<AffiliateParentVo> parents = smartUserService.queryAffiliateParents(su.getId());
                if (parents != null && parents.size() > 0) {
                    String affiliateStr = StringUtils.join(parents.stream().map(AffiliateParentVo::getName).collect(Collectors.toList()), ",");

                    userData.setAffiliateName(affiliateStr);
                }

            } else if (su.getIdentityId() == eIdentityStatu.Parent.getValue()) {
                if (su.getAffiliate() != null) {
                    // For a parent, affiliate holds comma-separated child ids. For example, "7,9"
                    // looks up users 7 and 9 and joins their names with commas.
                    List<String> affiliates = Arrays.asList(su.getAffiliate().split(","));
                    List<SmartUser> childs = smartUserService.getSmartUserIds(affiliates);
                    String affiliateStr = StringUtils.join(childs.stream().map(SmartUser::getName).collect(Collectors.toList()), ",");
                    userData.setAffiliateName(affiliateStr);
                }
            }
            //头衔
            userData.setTitle(su.getTitle());
            //地址
            userData.setAddress(su.getAddress());
            //民族
            userData.setNation(su.getNation());
            /*所属学生ids */
            userData.setOfStudent(su.getOfStudent());
            // 毕业生
            userData.setGraduate(su.getGraduate());
            /*职责: 1、系统老师 2、宿管老师 */
            userData.setDuties(su.getDuties());
            //是否接受推送  0 接受 1 不接受
            userData.setIsPush(su.getIsPush());
            //null:创建   0:启用   1:禁用  2:删除  3:转入待删除目录
            userData.setIsCancel(su.getIsCancel());
            //公众号id
            userData.setOpenId(su.getOpenId());
            //微信开发平台openID
            userData.setXOpenId(su.getXOpenId());
            //公众号openID
            userData.setGzhOpenId(su.getGzhOpenId());
            /*校网id */
            userData.setXwStudentUid(su.getXwStudentUid());
            /*巴士 学生id */
            userData.setBsStudentNo(su.getBsStudentNo());
            /*校网 教师code */
            userData.setXwTeacherCode(su.getXwTeacherCode());
            /*巴士 老师code */
            userData.setBsStaffCode(su.getBsStaffCode());
            userDatas.add(userData);
        }
        // Every matching user goes into the user array, but userhead on the next line encodes only
        // the first user's id.
        jsonObject.put("user", userDatas);
        jsonObject.put("userhead", AesUtils.encrypt(String.valueOf(user.get(0).getId())));
        // The result is the JSON text itself, whereas vertifyMessage returns the JSONObject.
        return CommonResult.ok(jsonObject.toString());
    }

    /**
     * Walks up the parent chain one level per call, adding each ancestor's name in front. For
     * example, ids 1 "A" and 2 "B" with B's parent 1: a start at 2 gives "B", then "A/B", then
     * stops at a parent not in the list. It returns null when the first parent is missing. Parent
     * links must end outside the list, or the recursion will not stop.
     */
    private static String QueryParentDepartments(Integer parentID, List<SmartDepartment> lists, String departmentStr) {
        Optional<SmartDepartment> data = lists.stream().filter(e -> e.getId().equals(parentID)).findFirst();
        if (data != null && data.isPresent()) {
            departmentStr = (departmentStr == null ? data.get().getName() : data.get().getName() + "/" + departmentStr);
            departmentStr = QueryParentDepartments(data.get().getParentId(), lists, departmentStr);
        }
        return departmentStr;
    }

    /**
     * @Description:发送验证码
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult sendMessage(String phone) {
        //判断 电话号码是否有权限
        QueryWrapper<SmartUser> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        // Codes are sent only to phones that belong to a non-deleted, non-cancelled user.
        queryWrapper1.eq("phone", phone);
        queryWrapper1.eq("is_cancel", 0);
        List<SmartUser> list = smartUserService.list(queryWrapper1);
        if (list.isEmpty()) {
            return CommonResult.fail("该手机无权限登录");
        }
        //判断短时间内验证码是否重复
        QueryWrapper<SmsCode> queryWrapper2 = new QueryWrapper<>();
        queryWrapper2.eq("deleted", 0);
        queryWrapper2.eq("is_verify", 0);
        queryWrapper2.eq("phone_number", phone);
        // Any unverified, unexpired code for this phone blocks a new one. A phone can get a new
        // code once the last one expires or is used.
        queryWrapper2.ge("expiration_time", new Date());
        List<SmsCode> listc = smsCodeService.getSmsCodeByKey(queryWrapper2);
        if (!listc.isEmpty()) {
            return CommonResult.fail("操作频繁，请稍后再试");
        }
        // Six random digits, stored with a UUID primary key.
        String code = GetVertifyCode.getRandomNumCode(6);
        SmsCode smsCode = new SmsCode();
        smsCode.setId(UUIDUtil.generateID());
        smsCode.setPhoneNumber(phone);
        smsCode.setCode(code);
        // 5 * 60 * 1000 = 300000 ms, so the code expires five minutes after it is created.
        long time = new Date().getTime() + 5 * 60 * 1000;
        smsCode.setExpirationTime(new Date(time));
        smsCode.setIsVerify("0");
        smsCode.setDeleted(0);
        // The row is saved before the SMS is sent. If the send reply lacks "success", the caller
        // gets a failure, but the row stays and keeps blocking new codes until it expires.
        int m = smsCodeService.insertSmsCode(smsCode);
        if (m > 0) {
            String message = SendSms.sendSms(phone, code);
            if (message.contains("success")) {
                return CommonResult.ok("发送成功");
            }
        }
        return CommonResult.fail("操作失败");

    }

    /**
     * @Description:验证
     */
    @Override
    @PassToken
    @DESRespondSecret(validated = true)
    public CommonResult vertifyMessage(String phone, String code, String wxcode) {
        //判断 验证码是否失效
        QueryWrapper<SmsCode> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        queryWrapper1.eq("is_verify", 0);
        queryWrapper1.eq("phone_number", phone);
        queryWrapper1.eq("code", code);
        // Uses the same validity rules as bindcallback: right phone and code, unverified, not
        // deleted, and not expired.
        queryWrapper1.ge("expiration_time", new Date());
        List<SmsCode> listc = smsCodeService.getSmsCodeByKey(queryWrapper1);
        if (listc.isEmpty()) {
            return CommonResult.fail("验证码已失效");

        }
        // wxcode is checked after the SMS code, so an invalid SMS code is reported first even when
        // wxcode is also missing.
        if (StringUtils.isBlank(wxcode)) {
            return CommonResult.fail("请传入wxcode");
        }
        String url = wechatConfig.getApi() + "sns/jscode2session?appid=" + PropertiesUtil.getValue("appidx")
                + "&secret=" + PropertiesUtil.getValue("secretx") + "&js_code=" + wxcode
                + "&grant_type=authorization_code";
        String json = HttpClientUtils.getInstance().sendHttpGet(url);
        //转成对象
        Gson gson = new Gson();
        HashMap<String, String> userMap = gson.fromJson(json.toString(),
                new TypeToken<HashMap<String, String>>() {
                }.getType());
        String openid = "";
        try {
            // As in vertify, a missing openid ends as a "wxcode异常" failure through the caught
            // exception.
            openid = userMap.get("openid").toString();
        } catch (Exception e) {
            return CommonResult.fail("wxcode异常");
        }

        QueryWrapper<SmartUser> queryWrapper2 = new QueryWrapper<>();
        queryWrapper2.eq("deleted", 0);
        queryWrapper2.eq("phone", phone);
        // Matches non-deleted users by phone. The first match receives the mini-program openid.
        List<SmartUser> user = smartUserService.list(queryWrapper2);
        if (user.isEmpty()) {
            return CommonResult.fail("该用户不存在");
        }
        // Writing x_open_id is what lets vertify later find this user from a code alone.
        user.get(0).setXOpenId(openid);
        smartUserService.updateSmartUser(user.get(0));
        // The SMS code is marked used after the user update. The update's result is not checked
        // first.
        listc.get(0).setIsVerify("1");
        smsCodeService.updateById(listc.get(0));
        long expired = 1471228928L;//token过期时间
        String token = JWTUtil.getToken(user.get(0), expired);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", token);
        // The whole user entity goes into the response next to the token and the encrypted id.
        jsonObject.put("user", user.get(0));
        jsonObject.put("userhead", AesUtils.encrypt(String.valueOf(user.get(0).getId())));
        return CommonResult.ok(jsonObject);


    }

    /**
     * 查询通讯录
     */
    @Override
    @DESRespondSecret(validated = true)
    public CommonResult queryPhoneBook(Integer id) {

        // A missing id ends the request before any lookup.
        if (id == null) {
            return CommonResult.fail("请传入id");

        }
        SmartUser user = smartUserService.getSmartById(id);
        if (user == null) {
            return CommonResult.fail("未查到用户信息");
        }
        // Requesters whose user id is below 3 get the no-permission result.
        if (user.getId().intValue() < 3) {
            return CommonResult.fail("无权限查询");
        }
        QueryWrapper<SmartGrade> queryWrapper1 = new QueryWrapper<>();
        queryWrapper1.eq("deleted", 0);
        // Builds a grade, then class, then student tree. Each grade and each class costs one
        // query, and each included student costs one more query for parents.
        List<SmartGrade> grades = smartGradeService.list(queryWrapper1);
        List<GradeBook> gradeBookList = new ArrayList<>();
        for (int i = 0; i < grades.size(); i++) {
            GradeBook gradeBook = new GradeBook();
            gradeBook.setGradeName(grades.get(i).getName());
            QueryWrapper<SmartClass> queryWrapper2 = new QueryWrapper<>();
            queryWrapper2.eq("deleted", 0);
            queryWrapper2.eq("grade_id", grades.get(i).getId());
            List<SmartClass> classes = smartClassService.list(queryWrapper2);
            List<ClassBook> classBookList = new ArrayList<>();
            for (int j = 0; j < classes.size(); j++) {
                ClassBook classBook = new ClassBook();
                classBook.setClassName(classes.get(j).getName());

                QueryWrapper<SmartUser> queryWrapper3 = new QueryWrapper<>();
                queryWrapper3.eq("deleted", 0);
                queryWrapper3.eq("is_cancel", 0);
                queryWrapper3.eq("school_class", classes.get(j).getId());
                queryWrapper3.eq("identity_id", eIdentityStatu.Student.getValue());
                List<SmartUser> users = smartUserService.list(queryWrapper3);
                List<BookUser> bookUserList = new ArrayList<>();
                for (int k = 0; k < users.size(); k++) {
                    // Only students whose schoolClass equals the requester's go into a list. Every
                    // other class still appears, but with an empty student list.
                    if (Objects.equals(users.get(k).getSchoolClass(), user.getSchoolClass())) {
                        String ob = JSONObject.toJSONString(users.get(k));
                        // Copies the student into a BookUser through a fastjson round trip, so
                        // fields with the same names are carried over.
                        BookUser bookUser = JSONObject.parseObject(ob, BookUser.class);
                        QueryWrapper<SmartUser> queryWrapper4 = new QueryWrapper<>();
                        queryWrapper4.eq("deleted", 0);
                        queryWrapper4.eq("is_cancel", 0);
                        // Parents are the non-deleted, non-cancelled users with Parent identity
                        // whose affiliate column equals this student's id.
                        queryWrapper4.eq("affiliate", users.get(k).getId());
                        queryWrapper4.eq("identity_id", eIdentityStatu.Parent.getValue());
                        List<SmartUser> usersParent = smartUserService.list(queryWrapper4);
                        bookUser.setUserParents(usersParent);
                        bookUserList.add(bookUser);

                    }
                }
                classBook.setBookUserList(bookUserList);
                classBookList.add(classBook);
            }
            gradeBook.setClassBookList(classBookList);
            gradeBookList.add(gradeBook);
        }
        return CommonResult.ok(gradeBookList);

    }


}
