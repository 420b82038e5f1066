/*
 * Time group synced from an external system, where it is keyed by bsno.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 时间组(从百胜同步)
 */
@Data
public class SmartTimeGroup {
    private Integer id;
    private String name;
    /** 百胜时间组编号 tg_no */
    private String bsno;
    private String remark;
}
