/*
 * Holds the visitor sync number under its snake_case JSON key, and other keys are ignored.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 百胜访客同步应答数据
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BsDeviceNoVo {
    private String visitorsync_no;
}
