package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * 百胜请假接口返回
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsLeaveVo {
    private String code;
    private String msg;
    /** AES 加密并 URL 编码的 BsLeaveNoVo */
    private String data;
}
