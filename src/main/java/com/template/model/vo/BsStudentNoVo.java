/*
 * Student number read from the decrypted data, and other JSON keys are ignored.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 百胜新增学生应答 data 解密后的内容
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsStudentNoVo {
    private String student_no;
}
