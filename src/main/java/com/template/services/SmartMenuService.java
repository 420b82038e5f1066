package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartMenu;

/**
 * Description: 权限菜单；服务类
 *
 **/
public interface SmartMenuService extends IService<SmartMenu> {
}
