package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartWarning;
import com.template.model.result.PageUtils;

/**
 * 告警 服务类
 */
public interface SmartWarningService extends IService<SmartWarning> {

    /**
     * 分页查询告警, 按发生时间倒序; startDate/endDate(yyyy-MM-dd)为空则不限
     */
    PageUtils<SmartWarning> queryPageSmartWarning(int pageNum, int pageSize, String startDate, String endDate);
}
