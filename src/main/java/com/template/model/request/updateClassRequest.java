/*
 * Edits a class's name and number; validation rejects a missing id or number and a blank name.
 */
package com.template.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 编辑班级请求
 */
@Data
public class updateClassRequest {
    @NotNull(message = "班级ID不能为空")
    private Integer id;
    // 班级名称
    @NotBlank(message = "班级名称不能为空")
    private String name;
    // 班级编号
    @NotNull(message = "班级编号不能为空")
    private Integer classNo;
}
