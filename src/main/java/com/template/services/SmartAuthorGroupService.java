/*
 * Contract for permission groups. It offers plain CRUD by id, a lookup of a group's managers,
 * listings of live groups (all of them, or those of one user), and an in-memory tree builder. The
 * tree builder works on a list the caller has already loaded, so one query can feed the whole
 * hierarchy.
 */
package com.template.services;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.template.model.pojo.SmartAuthorGroup;
import com.template.model.pojo.SmartAuthorGroupManager;
import com.template.model.weixin.AuthorListGroup;

import java.util.List;

/**
 * 权限组 服务类
 */
public interface SmartAuthorGroupService extends IService<SmartAuthorGroup> {

    /**
     * Runs whatever conditions the caller put in the wrapper.
     */
    List<SmartAuthorGroup> getAuthorGroupByKey(QueryWrapper<SmartAuthorGroup> queryWrapper);

    int insertSmartAuthorGroup(SmartAuthorGroup smartAuthorGroup);

    int updateSmartAuthorGroup(SmartAuthorGroup smartAuthorGroup);

    SmartAuthorGroup getSmartById(Integer id);

    /** 权限组的管理员 */
    List<SmartAuthorGroupManager> getSmartAuthorGroupManager(String groupId);

    /** 未删除的全部权限组 */
    List<SmartAuthorGroup> getAuthorGroupList();

    /** authorGroupId 下的权限组树 (为空时从根开始) */
    List<AuthorListGroup> queryAuthorGroupTree(Integer authorGroupId, List<SmartAuthorGroup> groups);

    /**
     * Removes by primary key through the mapper.
     */
    int deleteSmartAuthorGroupById(int id);

    /** 用户所在的权限组 */
    List<SmartAuthorGroup> smartAuthorGroup(Integer userId);
}
