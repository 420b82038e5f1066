/*
 * Binds cos.* properties and builds the shared COSClient bean from the secret pair and the region.
 * When endpoint has text, useEndpoint switches the client to plain HTTP and sends requests to that
 * address instead of the region default. useEndpoint is public and can be applied to any other
 * ClientConfig.
 */
package com.template.config;

import com.qcloud.cos.COSClient;
import com.qcloud.cos.ClientConfig;
import com.qcloud.cos.auth.BasicCOSCredentials;
import com.qcloud.cos.endpoint.UserSpecifiedEndpointBuilder;
import com.qcloud.cos.http.HttpProtocol;
import com.qcloud.cos.region.Region;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.StringUtils;

/**
 * 腾讯云COS配置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "cos")
public class CosConfig {
    private String secretId;
    private String secretKey;
    private String region;
    private String bucketName;
    /** 访问文件的地址前缀 */
    private String path;
    /** 指定的COS服务地址(host:port/前缀, http), 为空时按region访问腾讯云 */
    private String endpoint;

    @Bean
    public COSClient cosClient() {
        ClientConfig clientConfig = new ClientConfig(new Region(region));
        useEndpoint(clientConfig);
        return new COSClient(new BasicCOSCredentials(secretId, secretKey), clientConfig);
    }

    /** endpoint 已设置时, 让客户端改用该地址 */
    public void useEndpoint(ClientConfig clientConfig) {
        if (StringUtils.hasText(endpoint)) {
            clientConfig.setHttpProtocol(HttpProtocol.http);
            // The endpoint serves as both the general API address and the service API address.
            clientConfig.setEndpointBuilder(new UserSpecifiedEndpointBuilder(endpoint, endpoint));
        }
    }
}
