package com.template.model.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 新增班级(同步百胜、希沃)请求
 */
@Data
public class insertSmartClassRequest {
    // 百胜年级编号
    @NotBlank(message = "年级编号不能为空")
    private String gradeNo;
    // 班级名称
    @NotBlank(message = "班级名称不能为空")
    private String className;
    // 班级编号
    @NotNull(message = "班级编号不能为空")
    private Integer classNo;
}
