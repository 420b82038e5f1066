package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.AttColumnsMapper;
import com.template.model.pojo.AttColumns;
import com.template.services.AttColumnsService;

import org.springframework.stereotype.Service;

/**
 * 钉钉考勤报表数据实现类
 */
@Service
public class AttColumnsServiceImpl extends ServiceImpl<AttColumnsMapper, AttColumns> implements AttColumnsService {
}
