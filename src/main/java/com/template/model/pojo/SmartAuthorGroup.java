/*
 * Permission group row forming a tree through parentId, with managers and apps stored as
 * comma-separated id lists.
 */
package com.template.model.pojo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.util.Date;

/**
 * 权限组
 */
@Data
public class SmartAuthorGroup {
    /**
     * Caller-assigned id (IdType.INPUT).
     */
    @TableId(type = IdType.INPUT)
    private Integer id;
    private String name;
    /** 上级权限组, 0 为根 */
    private Integer parentId;
    /** 管理员用户id, 逗号分隔 */
    private String userId;
    /** 应用id (smart_menu), 逗号分隔 */
    private String applyId;
    private Date createTime;
    private Date updateTime;
    private String createUser;
    private String updateUser;
    private Integer deleted;
}
