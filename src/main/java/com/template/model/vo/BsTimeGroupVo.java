/*
 * Has no code field, so only msg and the encrypted data survive parsing.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 百胜时间组查询应答: data 为URL编码的AES密文
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsTimeGroupVo {
    private String msg;
    private String data;
}
