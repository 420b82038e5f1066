/*
 * Service contract for SMS verification codes: inherited IService CRUD, an int-returning insert,
 * and lookup through a caller-built QueryWrapper.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmsCode;

import java.util.List;

/**
 * 短信验证码
 */
public interface SmsCodeService extends IService<SmsCode> {

    List<SmsCode> getSmsCodeByKey(QueryWrapper<SmsCode> queryWrapper);

    int insertSmsCode(SmsCode smsCode);
}
