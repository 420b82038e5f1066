/*
 * WeChat OAuth token reply with access and refresh tokens, lifetime, openid and scope.
 */
package com.template.model.weixin;

import lombok.Data;

/**
 * 微信 sns/oauth2/access_token 返回
 */
@Data
public class AccessToken {
    private String accessToken;
    private Integer expiresIn;
    private String refreshToken;
    private String openid;
    private String scope;
}
