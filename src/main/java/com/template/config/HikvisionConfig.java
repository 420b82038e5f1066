package com.template.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 海康综合安防管理平台(Artemis OpenAPI)
 */
@Data
@Component
@ConfigurationProperties(prefix = "hikvision")
public class HikvisionConfig {
    /** 平台地址, 如 https://平台IP:443 */
    private String host;
    /** 合作方 appKey */
    private String appKey;
    /** 合作方 appSecret (签名密钥) */
    private String appSecret;
}
