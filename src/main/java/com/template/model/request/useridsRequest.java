/*
 * Carries a list of user ids; validation rejects a null or empty list.
 */
package com.template.model.request;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * 用户id集合请求
 */
@Data
public class useridsRequest {
    @NotEmpty(message = "用户ID不能为空")
    private List<Integer> userIds;
}
