/*
 * Binds dingtalk.* properties; DingtalkController appends API paths to url and exchanges appKey
 * and appSecret for an access token.
 */
package com.template.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 钉钉开放平台: 地址(以 / 结尾)与应用凭证
 */
@Component
@ConfigurationProperties(prefix = "dingtalk")
@Data
public class DingTalkConfig {
    private String url;
    private String appKey;
    private String appSecret;
}
