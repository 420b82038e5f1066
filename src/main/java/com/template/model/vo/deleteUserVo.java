/*
 * Pairs a user id with the reason its deletion failed.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 删除失败的用户及原因
 */
@Data
public class deleteUserVo {
    private Integer id;
    private String reason;
}
