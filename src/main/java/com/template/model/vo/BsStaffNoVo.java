/*
 * Staff number read from the decrypted data, and other JSON keys are ignored.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 百胜新增/修改教工应答 data 解密后的内容
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsStaffNoVo {
    private String staff_no;
}
