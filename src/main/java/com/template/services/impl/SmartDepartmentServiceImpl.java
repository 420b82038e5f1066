/*
 * Department service whose one extra method, getSmartById, reads a row by primary key through the
 * injected SmartDepartmentMapper. It gives the same result as the inherited getById, and a missing
 * id yields null.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartDepartmentMapper;
import com.template.model.pojo.SmartDepartment;
import com.template.services.SmartDepartmentService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmartDepartmentServiceImpl extends ServiceImpl<SmartDepartmentMapper, SmartDepartment> implements SmartDepartmentService {

    @Autowired
    private SmartDepartmentMapper smartDepartmentMapper;

    @Override
    public SmartDepartment getSmartById(Integer id) {
        return smartDepartmentMapper.selectById(id);
    }
}
