/*
 * Meter reading detail service that inserts through the baseMapper field inherited from
 * ServiceImpl rather than an injected mapper.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartMeterDetailMapper;
import com.template.model.pojo.SmartMeterDetail;
import com.template.services.SmartMeterDetailService;

import org.springframework.stereotype.Service;

@Service
public class SmartMeterDetailServiceImpl extends ServiceImpl<SmartMeterDetailMapper, SmartMeterDetail> implements SmartMeterDetailService {

    @Override
    public int insertSmartMeterDetail(SmartMeterDetail smartMeterDetail) {
        // Returns the mapper's affected-row count.
        return baseMapper.insert(smartMeterDetail);
    }
}
