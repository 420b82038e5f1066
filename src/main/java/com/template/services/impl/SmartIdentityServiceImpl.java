/*
 * Spring bean for identity rows exposing only the generic MyBatis-Plus CRUD inherited from
 * ServiceImpl through SmartIdentityMapper.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartIdentityMapper;
import com.template.model.pojo.SmartIdentity;
import com.template.services.SmartIdentityService;

import org.springframework.stereotype.Service;

@Service
public class SmartIdentityServiceImpl extends ServiceImpl<SmartIdentityMapper, SmartIdentity> implements SmartIdentityService {
}
