package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * 百胜接口返回 (data 为 URL 编码的 AES 密文)
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsClassVo {
    private String code;
    private String msg;
    private String data;
}
