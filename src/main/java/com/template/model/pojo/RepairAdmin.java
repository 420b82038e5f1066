/*
 * Admin account row; account and password are constrained only when the object is validated, for
 * example with @Valid.
 */
package com.template.model.pojo;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import java.util.Date;

/**
 * 管理员
 */
@Data
public class RepairAdmin {
    /**
     * ASSIGN_UUID makes MyBatis-Plus generate a UUID string for the id when it is empty on insert.
     */
    @TableId(type = IdType.ASSIGN_UUID)
    private String id;
    /**
     * The message is returned when validation finds the value null, empty or only whitespace.
     */
    @NotBlank(message = "账号不能为空")
    private String account;
    @NotBlank(message = "密码不能为空")
    private String password;
    private String username;
    private String phone;
    private Integer statu;
    private Integer isSuper;
    private Date createTime;
    private Date updateTime;
}
