package com.template.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 短信网关
 */
@Data
@Component
@ConfigurationProperties(prefix = "sms")
public class SmsConfig {
    /** 发送短信的地址 */
    private String url;
    /** 登录验证码模板 */
    private String codeTemplate;
    /** 访客通知模板 */
    private String visitorTemplate;
}
