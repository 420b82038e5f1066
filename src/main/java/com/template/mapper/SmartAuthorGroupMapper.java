/*
 * MyBatis-Plus mapper for permission groups that adds one custom query; that query lists a group's
 * managers by group id, combining authority rows with user names into SmartAuthorGroupManager
 * objects.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartAuthorGroup;
import com.template.model.pojo.SmartAuthorGroupManager;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartAuthorGroupMapper extends BaseMapper<SmartAuthorGroup> {

    /** 权限组的管理员 (smart_authority 关联 smart_user) */
    List<SmartAuthorGroupManager> getSmartAuthorGroupManager(@Param("groupId") String groupId);
}
