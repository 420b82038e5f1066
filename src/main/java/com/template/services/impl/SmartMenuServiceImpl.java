package com.template.services.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartMenuMapper;
import com.template.model.pojo.SmartMenu;
import com.template.services.SmartMenuService;

import org.springframework.stereotype.Service;

/**
 * 权限菜单Service业务层处理
 */
@Service
public class SmartMenuServiceImpl extends ServiceImpl<SmartMenuMapper, SmartMenu> implements SmartMenuService {
}
