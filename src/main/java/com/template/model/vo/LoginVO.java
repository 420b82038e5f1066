/*
 * Login reply holding the token, its time to live, the user name and userhead.
 */
package com.template.model.vo;

import lombok.Data;

@Data
public class LoginVO {
    private String token;
    private long tokenTtl;
    private String userName;
    private String userhead;
}
