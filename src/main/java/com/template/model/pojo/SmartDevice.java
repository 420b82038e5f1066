package com.template.model.pojo;

import lombok.Data;

/**
 * 门禁设备表
 */
@Data
public class SmartDevice {
    /**
     * Wrapper types let unset columns stay null instead of 0.
     */
    private Integer id;
    // 设备名称
    private String name;
    // 设备编号
    private String num;
    // 进出方向 eAccessState
    private Integer entrance;
    // 在线状态 1在线 0离线
    private Integer status;
}
