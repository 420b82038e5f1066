package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartIdentity;

/**
 * 身份服务
 */
public interface SmartIdentityService extends IService<SmartIdentity> {
}
