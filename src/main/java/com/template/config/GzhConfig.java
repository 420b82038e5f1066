/*
 * Binds gzh.* properties read by Message2: api prefixes the token and template-message paths,
 * appId and appSecret fetch the token, and templateId picks the alert template.
 */
package com.template.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 微信公众号模板消息
 */
@Data
@Component
@ConfigurationProperties(prefix = "gzh")
public class GzhConfig {
    /** 公众号接口地址, 以 / 结尾 (https://api.weixin.qq.com/) */
    private String api;
    private String appId;
    private String appSecret;
    /** 告警通知模板 id */
    private String templateId;
}
