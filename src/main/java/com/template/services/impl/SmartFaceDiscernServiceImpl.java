/*
 * Reads SmartFaceDiscern records through the inherited list method, with no mapper field of its
 * own, filtering on date_time as a string.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartFaceDiscernMapper;
import com.template.model.pojo.SmartFaceDiscern;
import com.template.services.SmartFaceDiscernService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SmartFaceDiscernServiceImpl extends ServiceImpl<SmartFaceDiscernMapper, SmartFaceDiscern> implements SmartFaceDiscernService {

    // date_time 为海康原文(2024-03-28T10:00:00.000+08:00), 与 yyyy-MM-dd 按字符串比较即按日期
    @Override
    public List<SmartFaceDiscern> queryTrack(Integer userId, String startDate) {
        QueryWrapper<SmartFaceDiscern> wrapper = new QueryWrapper<>();
        // The lower date bound is optional: when startDate has no text, the user's whole history
        // is returned. Ordering by date_time then id keeps records with the same timestamp in id
        // order.
        wrapper.eq("user_id", userId).ge(StringUtils.hasText(startDate), "date_time", startDate).orderByAsc("date_time", "id");
        return list(wrapper);
    }

    @Override
    public List<SmartFaceDiscern> queryAccess(String startDate) {
        QueryWrapper<SmartFaceDiscern> wrapper = new QueryWrapper<>();
        // Here startDate is always applied, and the newest records come first, with id breaking
        // ties.
        wrapper.ge("date_time", startDate).orderByDesc("date_time", "id");
        return list(wrapper);
    }
}
