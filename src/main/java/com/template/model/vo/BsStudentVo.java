/*
 * Has no code field, so any code in the reply is dropped on parse.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 百胜新增学生应答: data 为URL编码的AES密文
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsStudentVo {
    private String msg;
    private String data;
}
