/*
 * Spring service for scan records (SmartQrcode) whose one extra method inserts a row through the
 * injected mapper; its other operations are inherited from MyBatis-Plus ServiceImpl.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartQrcodeMapper;
import com.template.model.pojo.SmartQrcode;
import com.template.services.SmartQrcodeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 刷码记录表实现类
 */
@Service
public class SmartQrcodeServiceImpl extends ServiceImpl<SmartQrcodeMapper, SmartQrcode> implements SmartQrcodeService {

    @Autowired
    private SmartQrcodeMapper smartQrcodeMapper;

    @Override
    public int insertSmartQrcode(SmartQrcode sq) {
        // Returns the insert's affected-row count, normally 1.
        return smartQrcodeMapper.insert(sq);
    }
}
