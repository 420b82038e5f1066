/*
 * Spring service that returns one page of warning records, newest first, optionally bounded by a
 * start date and an end date.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartWarningMapper;
import com.template.model.pojo.SmartWarning;
import com.template.model.result.PageUtils;
import com.template.services.SmartWarningService;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SmartWarningServiceImpl extends ServiceImpl<SmartWarningMapper, SmartWarning> implements SmartWarningService {

    @Override
    public PageUtils<SmartWarning> queryPageSmartWarning(int pageNum, int pageSize, String startDate, String endDate) {
        // Each bound is added only when its date has text, so a null or blank date leaves that
        // side open. Dates must be yyyy-MM-dd because the comparison is on text: an endDate of
        // 2024-03-28 keeps rows from that whole day, since their first ten characters equal it.
        QueryWrapper<SmartWarning> wrapper = new QueryWrapper<>();
        // date_time 为海康原文(2024-03-28T10:00:00.000+08:00), 按日期部分比较
        wrapper.ge(StringUtils.hasText(startDate), "LEFT(date_time, 10)", startDate)
                .le(StringUtils.hasText(endDate), "LEFT(date_time, 10)", endDate)
                .orderByDesc("date_time");
        // The filled MyBatis-Plus Page, holding the rows and totals for pageNum and pageSize, is
        // wrapped in PageUtils for the caller.
        return new PageUtils<>(page(new Page<>(pageNum, pageSize), wrapper));
    }
}
