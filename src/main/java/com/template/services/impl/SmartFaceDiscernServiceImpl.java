package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartFaceDiscernMapper;
import com.template.model.pojo.SmartFaceDiscern;
import com.template.services.SmartFaceDiscernService;

import org.springframework.stereotype.Service;

@Service
public class SmartFaceDiscernServiceImpl extends ServiceImpl<SmartFaceDiscernMapper, SmartFaceDiscern> implements SmartFaceDiscernService {
}
