/*
 * Result code, message and action name returned for one door scan.
 */
package com.template.model.vo;

import lombok.Data;

/**
 * 门禁扫码回调应答
 */
@Data
public class TurnOnDeviceVo {
    // 1 通行 2 拒绝
    private Integer resultcode;
    private String message;
    private String actionName;
}
