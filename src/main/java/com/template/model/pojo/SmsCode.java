/*
 * SMS verification code for one phone number, with its expiry time and verify state.
 */
package com.template.model.pojo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.util.Date;

/**
 * 短信验证码
 */
@Data
public class SmsCode {
    /**
     * IdType.INPUT makes the caller set id before insert.
     */
    @TableId(type = IdType.INPUT)
    private Long id;
    private String phoneNumber;
    private String code;
    private Date expirationTime;
    /** 0 未验证 */
    private String isVerify;
    private Integer deleted;
}
