/*
 * Contract for WeChat QR login and binding plus meter and dashboard statistics. Login runs in
 * order: obtain a login or bind URL, verify the returned state, exchange the code for a token,
 * then find the user by openid. The statistics methods cover user counts, water and electricity
 * totals, four-month trends, and paged monthly or daily meter rows.
 */
package com.template.services;

import com.github.pagehelper.PageInfo;
import com.template.model.pojo.SmartUser;
import com.template.model.tongji.All;
import com.template.model.tongji.DAll;
import com.template.model.tongji.MeterMonthData;
import com.template.model.tongji.MonthMeterDetail;
import com.template.model.tongji.Tj;
import com.template.model.weixin.AccessToken;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * 微信扫码登录、水电统计与大屏数据
 */
public interface WechatScanLoginService {

    /** 扫码登录地址, key "url" */
    Map<String, String> wechatLoginUrl() throws UnsupportedEncodingException;

    /** 扫码绑定地址, key "url" */
    Map<String, String> wechatBindUrl(String phone, String messageCode) throws UnsupportedEncodingException;

    /** 回调的 state 是否为本 session 扫码/绑定地址所带的 */
    boolean checkState(String state);

    /** code 换 access_token 与 openid; 无效 code 返回 null */
    AccessToken getAccessToken(String code);

    /**
     * Non-deleted user bound to this openid, or null.
     */
    SmartUser selectByOpenid(String openid);

    int updateSmartUser(SmartUser smartUser);

    /** 统计某月(yyyy-MM)各表用量, 重复统计时覆盖 */
    int insertMonthMeter(String month);

    /** 统计某日(yyyy-MM-dd)各表用量, 重复统计时覆盖 */
    int insertDayMeter(String day);

    List<Tj> getUserIdTj();

    All getUserIdTjt();

    /**
     * Water meter totals; getElcTj gives the electricity equivalent.
     */
    DAll getWaterTj();

    DAll getElcTj();

    List<MonthMeterDetail> getMonWater();

    List<MonthMeterDetail> getMonElc();

    /**
     * Monthly meter rows wrapped in PageHelper's PageInfo.
     */
    PageInfo<MeterMonthData> getMeterMonthPage(MeterMonthData meterMonthData);

    PageInfo<MeterMonthData> getMeterDayPage(MeterMonthData meterMonthData);
}
