package com.template.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 百胜门禁/班牌平台
 */
@Data
@Component
@ConfigurationProperties(prefix = "control")
public class ControlConfig {
    /** 接口地址, 以 / 结尾 */
    private String url;
    private String appId;
    /** 签名密钥, 也是 data 的 AES 密钥 */
    private String appSecret;
    /** 学校编号 (schoolno) */
    private String schoolCode;
}
