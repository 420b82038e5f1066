/*
 * Sends a WeChat official-account template alert to one openId. It first fetches an access_token
 * with the configured appId and secret. It then posts a template message built from the alarm
 * type, location and time. The Spring-built instance copies GzhConfig into a static field, which
 * the static send method reads. A missing token or a non-zero errcode is logged, not thrown.
 */
package com.template.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.template.config.GzhConfig;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 微信公众号模板消息: 取 access_token 后向 openId 发送告警通知(告警类型、地点、时间)
 */
@Component
public class Message2 {

    private static Logger logger = LoggerFactory.getLogger(Message2.class);

    private static GzhConfig gzhConfig;

    public Message2(GzhConfig config) {
        gzhConfig = config;
    }

    public static void send(String openId, String typeName, String location, String time) throws Exception {
        String tokenUrl = gzhConfig.getApi() + "cgi-bin/token?grant_type=client_credential&appid=" + gzhConfig.getAppId()
                + "&secret=" + gzhConfig.getAppSecret();
        String accessToken;
        try (InputStream in = new URL(tokenUrl).openStream()) {
            accessToken = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("access_token");
        }
        if (accessToken == null) {
            logger.error("公众号 access_token 获取失败");
            return;
        }
        // Ordered JSONObjects keep their keys in insertion order in the serialised message.
        JSONObject data = new JSONObject(true);
        data.put("first", value("安全告警通知"));
        data.put("keyword1", value(typeName));
        data.put("keyword2", value(location));
        data.put("keyword3", value(time));
        JSONObject body = new JSONObject(true);
        body.put("touser", openId);
        body.put("template_id", gzhConfig.getTemplateId());
        body.put("data", data);
        String reply = RequestUtils.httpPost(gzhConfig.getApi() + "cgi-bin/message/template/send?access_token=" + accessToken, body.toJSONString());
        // errcode is compared as text, so a numeric 0 passes; a reply without errcode becomes
        // "null" and is logged as a failure.
        if (!"0".equals(String.valueOf(JSONObject.parseObject(reply).get("errcode")))) {
            logger.error("公众号模板消息发送失败: " + reply);
        }
    }

    private static JSONObject value(String value) {
        JSONObject item = new JSONObject();
        item.put("value", value);
        return item;
    }
}
