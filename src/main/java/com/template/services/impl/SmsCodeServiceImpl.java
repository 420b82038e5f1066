/*
 * SMS code service that runs caller-built query wrappers and inserts through the inherited
 * baseMapper, which ServiceImpl injects as SmsCodeMapper. Any ordering or expiry filter must be in
 * the wrapper passed in.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmsCodeMapper;
import com.template.model.pojo.SmsCode;
import com.template.services.SmsCodeService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SmsCodeServiceImpl extends ServiceImpl<SmsCodeMapper, SmsCode> implements SmsCodeService {

    @Override
    public List<SmsCode> getSmsCodeByKey(QueryWrapper<SmsCode> queryWrapper) {
        return baseMapper.selectList(queryWrapper);
    }

    @Override
    public int insertSmsCode(SmsCode smsCode) {
        return baseMapper.insert(smsCode);
    }
}
