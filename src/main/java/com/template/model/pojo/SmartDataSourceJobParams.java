/*
 * Connection parameters of one data source, read by getDataSourceInfo.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 数据源连接参数(smart_data_source)
 */
@Data
public class SmartDataSourceJobParams {
    private Integer dsId;
    private String dsName;
    /** JDBC 驱动类 */
    private String dsClsDriver;
    private String dsUrl;
    private String dsUser;
    private String dsPassword;
}
