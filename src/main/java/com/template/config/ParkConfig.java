/*
 * Binds park.* properties for the parking system: the app id, the parking lot key, the signing
 * secret and the base URL.
 */
package com.template.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Data;

/**
 * 停车场系统(车辆预约)配置
 */
@Component
@ConfigurationProperties(prefix = "park")
@Data
public class ParkConfig {
    private String appId;
    // 停车场代码
    private String parkKey;
    // 签名密钥
    private String appSecret;
    // 接口地址, 以 / 结尾
    private String url;
}
