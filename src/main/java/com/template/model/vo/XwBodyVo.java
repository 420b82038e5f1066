/*
 * Code and message of a Seewo reply, and other JSON keys are ignored.
 */
package com.template.model.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * 希沃接口应答体
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class XwBodyVo {
    private String code;
    private String message;
}
