/*
 * Envelope of a door-access reply, with code and msg in clear and data still encrypted. Unknown
 * keys are ignored on parse.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 百胜门禁平台应答
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsDeviceVo {
    private String code;
    private String msg;
    // URL编码的AES密文
    private String data;
}
