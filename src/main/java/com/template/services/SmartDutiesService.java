/*
 * Duties service on MyBatis-Plus IService, adding bulk lookup by a list of ids.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartDuties;

import java.util.List;

/**
 * 职务服务
 */
public interface SmartDutiesService extends IService<SmartDuties> {

    List<SmartDuties> queryDutiesByIds(List<Integer> ids);
}
