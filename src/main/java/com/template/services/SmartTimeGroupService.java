/*
 * Service contract for time groups: batch writes report a boolean, deletion by an id list returns
 * an int, and single groups are looked up by id or by name.
 */
package com.template.services;

import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartTimeGroup;

import java.util.List;

/**
 * 时间组服务
 */
public interface SmartTimeGroupService extends IService<SmartTimeGroup> {

    List<SmartTimeGroup> queryTimeGroups();

    boolean updateSmartTimeGroups(List<SmartTimeGroup> groups);

    boolean insertSmartTimeGroups(List<SmartTimeGroup> groups);

    int deletedTimeGroupByIds(List<Integer> ids);

    SmartTimeGroup queryTimeGroupById(Integer id);

    SmartTimeGroup queryTimeGroupByName(String name);
}
