/*
 * Records one run of a data exchange task: source and destination data sources, target table, how
 * the run was started, its status, and counts of rows read, inserted, updated and failed, plus any
 * error text.
 */
package com.template.model.pojo;

import lombok.Data;

/**
 * 数据交换任务执行日志
 */
@Data
public class SmartDataTaskLog {
    private Integer tkLogId;
    private Integer tkLogTaskId;
    private String tkLogTaskName;
    private String tkLogDtName;
    private Integer tkLogDsSourceId;
    private String tkLogDsSourceName;
    private Integer tkLogDsDestinationId;
    private String tkLogDsDestinationName;
    private String tkLogDestTable;
    private String tkLogExchangeServer;
    private String tkLogAutoManual;
    private String tkLogExeType;
    private String tkLogExchangeType;
    /** 执行中 / 执行成功 / 执行失败 / 执行中断 */
    private String tkLogExeStatus;
    /**
     * Start, end and cost times are all strings, not date or number types.
     */
    private String tkLogStartTime;
    private String tkLogEndTime;
    /** 耗时(毫秒) */
    private String tkLogCostTime;
    private Integer tkLogReadRows;
    private Integer tkLogInsertRows;
    private Integer tkLogUpdateRows;
    private Integer tkLogErrRows;
    private String tkLogErrException;
}
