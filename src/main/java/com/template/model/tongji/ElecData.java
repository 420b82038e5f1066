package com.template.model.tongji;

import lombok.Data;

/**
 * 电表厂商 dtu/find 返回的 Data
 */
@Data
public class ElecData {
    /** 读数(百分之一度) */
    private String display;
    /** 通讯时间 yyyy-MM-dd HH:mm:ss */
    private String communication;
}
