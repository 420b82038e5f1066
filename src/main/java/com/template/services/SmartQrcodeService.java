/*
 * Service contract for scan records, adding one int-returning insert to the inherited MyBatis-Plus
 * IService CRUD methods.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartQrcode;

/**
 * Description: 刷码记录表；服务类
 *
 **/
public interface SmartQrcodeService extends IService<SmartQrcode> {

    int insertSmartQrcode(SmartQrcode smartQrcode);
}
