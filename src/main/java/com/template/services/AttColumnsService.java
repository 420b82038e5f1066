package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.AttColumns;

/**
 * Description: APP 历史考勤数据 表-数据表,表头列数据表 服务类
 *
 **/
public interface AttColumnsService extends IService<AttColumns> {
}
