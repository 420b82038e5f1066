/*
 * Binds seewo.* properties: the open-platform application id and secret, and the school's uid.
 */
package com.template.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 希沃开放平台
 */
@Data
@Component
@ConfigurationProperties(prefix = "seewo")
public class SeewoConfig {
    private String appId;
    private String appSecret;
    /** 学校uid */
    private String schoolId;
}
