package com.template.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 微信开放平台(扫码登录)与小程序接口设置
 */
@Data
@Component
@ConfigurationProperties(prefix = "wechat")
public class WechatConfig {
    /** 微信接口地址(sns/jscode2session、sns/oauth2/access_token), 以 / 结尾 */
    private String api = "https://api.weixin.qq.com/";
    /** 微信开放平台地址(connect/qrconnect), 以 / 结尾 */
    private String open = "https://open.weixin.qq.com/";
    /** 网站应用 appid */
    private String appId;
    /** 网站应用 secret */
    private String appSecret;
    /** 扫码登录回调地址 */
    private String redirectUri;
    /** 扫码绑定回调地址 */
    private String bindRedirectUri;
}
