/*
 * Sends SMS through a JSON gateway. Each of the two public methods picks a template id from
 * SmsConfig and fills an ordered params object. send then wraps phone, templateId and params into
 * one body and posts it with RequestUtils. SmsConfig reaches the static methods through a static
 * field set when Spring builds the bean. The gateway reply is returned as it is, and failures come
 * back as a string instead of an exception.
 */
package com.template.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.template.config.SmsConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 短信发送: POST JSON {phone, templateId, params} 到短信网关 (sms.url), 返回网关应答正文
 */
@Component
public class SendSms {

    private static Logger logger = LoggerFactory.getLogger(SendSms.class);

    private static SmsConfig smsConfig;

    public SendSms(SmsConfig config) {
        smsConfig = config;
    }

    /** 登录验证码 */
    public static String sendSms(String phone, String code) {
        JSONObject params = new JSONObject(true);
        params.put("code", code);
        return send(phone, smsConfig.getCodeTemplate(), params);
    }

    /** 访客审核通过通知 */
    public static String sendVisitorSms(String phone, String year, String month, String day,
                                        String startTime, String endTime, String code) {
        JSONObject params = new JSONObject(true);
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("code", code);
        return send(phone, smsConfig.getVisitorTemplate(), params);
    }

    private static String send(String phone, String templateId, JSONObject params) {
        JSONObject body = new JSONObject(true);
        body.put("phone", phone);
        body.put("templateId", templateId);
        body.put("params", params);
        try {
            return RequestUtils.httpPost(smsConfig.getUrl(), body.toJSONString());
        } catch (RuntimeException e) {
            logger.error("短信发送失败", e);
            return "fail: " + e.getMessage();
        }
    }
}
