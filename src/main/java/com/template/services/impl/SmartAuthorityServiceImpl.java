/*
 * CRUD access to authority records through SmartAuthorityMapper, each method a direct delegation.
 * Lookups take a caller-built QueryWrapper or an id, and inserts and updates pass the mapper's
 * affected-row count back.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartAuthorityMapper;
import com.template.model.pojo.SmartAuthority;
import com.template.services.SmartAuthorityService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmartAuthorityServiceImpl extends ServiceImpl<SmartAuthorityMapper, SmartAuthority> implements SmartAuthorityService {

    @Autowired
    private SmartAuthorityMapper smartAuthorityMapper;

    @Override
    public List<SmartAuthority> getAuthorByKey(QueryWrapper<SmartAuthority> queryWrapper) {
        return smartAuthorityMapper.selectList(queryWrapper);
    }

    @Override
    public int insertSmartAuthority(SmartAuthority smartAuthority) {
        return smartAuthorityMapper.insert(smartAuthority);
    }

    @Override
    public int updateSmartAuthority(SmartAuthority smartAuthority) {
        // updateById locates the row by the entity's id, so the id must be set; the result is 0
        // when no row has it.
        return smartAuthorityMapper.updateById(smartAuthority);
    }

    @Override
    public SmartAuthority getSmartById(Integer id) {
        // Returns null when no row has this id.
        return smartAuthorityMapper.selectById(id);
    }
}
