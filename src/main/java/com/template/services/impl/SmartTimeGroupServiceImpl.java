/*
 * Spring service for time groups (SmartTimeGroup). Reads go through the injected mapper, while
 * batch writes use ServiceImpl's batch helpers on the inherited mapper. Lookups are by id, by
 * exact name or over the whole table.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartTimeGroupMapper;
import com.template.model.pojo.SmartTimeGroup;
import com.template.services.SmartTimeGroupService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmartTimeGroupServiceImpl extends ServiceImpl<SmartTimeGroupMapper, SmartTimeGroup> implements SmartTimeGroupService {

    @Autowired
    private SmartTimeGroupMapper smartTimeGroupMapper;

    @Override
    public List<SmartTimeGroup> queryTimeGroups() {
        // A null wrapper means no conditions, so every time group is returned.
        return smartTimeGroupMapper.selectList(null);
    }

    @Override
    public boolean updateSmartTimeGroups(List<SmartTimeGroup> groups) {
        return this.updateBatchById(groups);
    }

    @Override
    public boolean insertSmartTimeGroups(List<SmartTimeGroup> groups) {
        return this.saveBatch(groups);
    }

    @Override
    public int deletedTimeGroupByIds(List<Integer> ids) {
        // Returns how many of the given ids were actually deleted; ids with no row add nothing to
        // the count.
        return smartTimeGroupMapper.deleteBatchIds(ids);
    }

    @Override
    public SmartTimeGroup queryTimeGroupById(Integer id) {
        return smartTimeGroupMapper.selectById(id);
    }

    @Override
    public SmartTimeGroup queryTimeGroupByName(String name) {
        QueryWrapper<SmartTimeGroup> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("name", name);
        // Exact match on name; MyBatis-Plus selectOne fails when more than one row has this name,
        // and gives null when none does.
        return smartTimeGroupMapper.selectOne(queryWrapper);
    }
}
