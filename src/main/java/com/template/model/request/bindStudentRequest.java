/*
 * Request to bind a student to a parent user; validation requires userId, name and cardNo, while
 * idCard is optional.
 */
package com.template.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 家长绑定学生请求
 */
@Data
public class bindStudentRequest {
    @NotNull(message = "用户ID不能为空")
    private Integer userId;
    @NotBlank(message = "学生姓名不能为空")
    private String name;
    @NotBlank(message = "学号不能为空")
    private String cardNo;
    private String idCard;
}
