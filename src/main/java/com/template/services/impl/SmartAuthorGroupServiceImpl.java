/*
 * Reads and writes permission-group rows through SmartAuthorGroupMapper and builds the group
 * hierarchy in memory. Most methods pass straight to the mapper. getAuthorGroupList and
 * smartAuthorGroup add a deleted = 0 filter, while the id lookup and getAuthorGroupByKey apply
 * none. queryAuthorGroupTree nests whatever list it is given by parentId without further queries,
 * so the caller decides which groups enter the tree.
 */
package com.template.services.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.template.mapper.SmartAuthorGroupMapper;
import com.template.model.pojo.SmartAuthorGroup;
import com.template.model.pojo.SmartAuthorGroupManager;
import com.template.model.weixin.AuthorListGroup;
import com.template.services.SmartAuthorGroupService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SmartAuthorGroupServiceImpl extends ServiceImpl<SmartAuthorGroupMapper, SmartAuthorGroup> implements SmartAuthorGroupService {

    @Autowired
    private SmartAuthorGroupMapper smartAuthorGroupMapper;

    @Override
    public List<SmartAuthorGroup> getAuthorGroupByKey(QueryWrapper<SmartAuthorGroup> queryWrapper) {
        return smartAuthorGroupMapper.selectList(queryWrapper);
    }

    @Override
    public int insertSmartAuthorGroup(SmartAuthorGroup smartAuthorGroup) {
        return smartAuthorGroupMapper.insert(smartAuthorGroup);
    }

    @Override
    public int updateSmartAuthorGroup(SmartAuthorGroup smartAuthorGroup) {
        return smartAuthorGroupMapper.updateById(smartAuthorGroup);
    }

    @Override
    public SmartAuthorGroup getSmartById(Integer id) {
        return smartAuthorGroupMapper.selectById(id);
    }

    @Override
    public List<SmartAuthorGroupManager> getSmartAuthorGroupManager(String groupId) {
        return smartAuthorGroupMapper.getSmartAuthorGroupManager(groupId);
    }

    @Override
    public List<SmartAuthorGroup> getAuthorGroupList() {
        QueryWrapper<SmartAuthorGroup> queryWrapper = new QueryWrapper<>();
        // Only live groups; soft-deleted rows carry a non-zero flag.
        queryWrapper.eq("deleted", 0);
        return smartAuthorGroupMapper.selectList(queryWrapper);
    }

    @Override
    public List<AuthorListGroup> queryAuthorGroupTree(Integer authorGroupId, List<SmartAuthorGroup> groups) {
        // A null id means the top level, where groups carry parentId 0.
        Integer parentId = authorGroupId == null ? 0 : authorGroupId;
        List<AuthorListGroup> nodes = new ArrayList<>();
        // Every level scans the whole list, and parentId links must not form a cycle or the
        // recursion never ends. For groups 1 (parent 0), 2 (parent 1) and 3 (parent 0), a null id
        // yields nodes 1 and 3. Node 1 has 2 as its only child, and 2 and 3 get empty children
        // lists.
        for (SmartAuthorGroup group : groups) {
            // Objects.equals keeps a null parentId from throwing; such a group matches no level
            // and is left out of the tree.
            if (Objects.equals(group.getParentId(), parentId)) {
                AuthorListGroup node = new AuthorListGroup();
                node.setId(group.getId());
                node.setName(group.getName());
                node.setParentId(group.getParentId());
                node.setChildren(queryAuthorGroupTree(group.getId(), groups));
                nodes.add(node);
            }
        }
        return nodes;
    }

    @Override
    public int deleteSmartAuthorGroupById(int id) {
        return smartAuthorGroupMapper.deleteById(id);
    }

    @Override
    public List<SmartAuthorGroup> smartAuthorGroup(Integer userId) {
        QueryWrapper<SmartAuthorGroup> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("deleted", 0);
        // FIND_IN_SET matches userId against the comma-separated user_id column, and {0} binds it
        // as a parameter rather than pasting it into the SQL. A null userId matches no row.
        queryWrapper.apply("FIND_IN_SET({0}, user_id)", userId);
        return smartAuthorGroupMapper.selectList(queryWrapper);
    }
}
