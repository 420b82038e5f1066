/*
 * Fetches duty records by an id list through the mapper's batch select.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartDutiesMapper;
import com.template.model.pojo.SmartDuties;
import com.template.services.SmartDutiesService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmartDutiesServiceImpl extends ServiceImpl<SmartDutiesMapper, SmartDuties> implements SmartDutiesService {

    @Autowired
    private SmartDutiesMapper smartDutiesMapper;

    @Override
    public List<SmartDuties> queryDutiesByIds(List<Integer> ids) {
        // Runs one WHERE id IN query, so ids with no row are skipped and the result order need not
        // follow the input list.
        return smartDutiesMapper.selectBatchIds(ids);
    }
}
