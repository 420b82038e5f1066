package com.template.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 水电表厂商接口设置
 */
@Data
@Component
@ConfigurationProperties(prefix = "meter")
public class MeterConfig {
    /** 厂商接口地址(dtu/find、wat/find), 以 / 结尾 */
    private String url = "http://meters.device-vendor.example/api/";
}
