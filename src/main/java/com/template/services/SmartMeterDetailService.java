/*
 * Service contract for meter reading details: the MyBatis-Plus IService CRUD set plus an insert
 * that reports an int result.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartMeterDetail;

/**
 * 水电表读数明细
 */
public interface SmartMeterDetailService extends IService<SmartMeterDetail> {

    int insertSmartMeterDetail(SmartMeterDetail smartMeterDetail);
}
