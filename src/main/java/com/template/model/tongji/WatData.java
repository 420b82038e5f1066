package com.template.model.tongji;

import lombok.Data;

/**
 * 水表厂商 wat/find 返回的 Data
 */
@Data
public class WatData {
    /** 读数(百分之一吨) */
    private String quantity;
    /** 上报时间 yyyy-MM-dd HH:mm:ss */
    private String lastUpdate;
}
