/*
 * MyBatis-Plus service for user permissions. On top of IService it adds list lookup with a
 * caller-built QueryWrapper, single insert and update that each return an int, and fetch by id.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartAuthority;

import java.util.List;

/**
 * 用户权限 服务类
 */
public interface SmartAuthorityService extends IService<SmartAuthority> {

    List<SmartAuthority> getAuthorByKey(QueryWrapper<SmartAuthority> queryWrapper);

    int insertSmartAuthority(SmartAuthority smartAuthority);

    int updateSmartAuthority(SmartAuthority smartAuthority);

    SmartAuthority getSmartById(Integer id);
}
