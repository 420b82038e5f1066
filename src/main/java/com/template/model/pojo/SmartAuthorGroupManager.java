package com.template.model.pojo;

import lombok.Data;

/**
 * 权限组管理员(smart_authority 关联 smart_user)
 */
@Data
public class SmartAuthorGroupManager {
    // 权限记录id
    private Integer id;
    private Integer userId;
    // 用户姓名
    private String userName;
    private Integer groupId;
    // 可查看的部门id, 逗号分隔
    private String departmentView;
    // 可管理的部门id, 逗号分隔
    private String departmentManage;
}
