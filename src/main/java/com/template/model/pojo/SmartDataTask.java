package com.template.model.pojo;

import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

import java.io.Serializable;

/**
 * 数据交换任务: 按 tkCron 把源数据源的数据(tkSql)同步到目标数据源的表(tkDestTable)
 */
@Data
public class SmartDataTask implements Serializable {
    @TableId("tk_id")
    private Integer tkId;
    /** 任务名称, 即调度的 JobKey 名 */
    private String tkName;
    private Integer tkDtId;
    private Integer tkDsIdSource;
    private Integer tkDsIdDestination;
    private String tkDsSourceCharset;
    private String tkDsDestinationCharset;
    /** 源查询 SQL */
    private String tkSql;
    /** 目标表, 格式 表名[说明] */
    private String tkDestTable;
    /** 字段对应关系 JSON: [{colSource, colDestination, isUpdate 0/1, isUpdatePrimaryKey 0/1}] */
    private String tkColRelationship;
    /** 1 记录调试 SQL */
    private Integer tkDebugSql;
    /** 0 记录错误信息到调试表 */
    private Integer tkRsIncorrectData;
    /** 0 自动执行(每页 tkOptCfgDefaultRsNum 条) 1 手动执行(每页 tkOptCfgRsNum 条) */
    private Integer tkOptCfgAutoManual;
    private Integer tkOptCfgRsNum;
    private Integer tkOptCfgDefaultRsNum;
    /** 0 自定义SQL语句 1 数据视图 2 数据表 */
    private Integer tkExchangeType;
    /** 0 间隔 1 定点 2 每天 3 每周 4 每月 */
    private Integer tkExeType;
    private String tkExchangeServer;
    private String tkCron;
    private String tkNextExeTime;
    /** 0 停止 1 运行 2 暂停 */
    private Integer tkActivation;
}
