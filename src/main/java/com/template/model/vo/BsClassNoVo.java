package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 百胜新增班级返回的 data(解密后)
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsClassNoVo {
    // 百胜班级编号
    private String classtab_no;
}
