/*
 * Runs a scheduled one-way data sync between two JDBC databases as a Quartz job. executeInternal
 * loads the task row and both data-source rows, and for MySQL or MariaDB source drivers passes
 * everything to executeMysqlExchangeTask. That method writes a task log, opens both connections
 * and walks the task's source query and the destination table page by page. Each pair of pages is
 * compared by a hash of the mapped column values. When they differ, executeMysqlInsertOrUpdateTask
 * re-reads the source page and inserts or updates destination rows one at a time, matched on the
 * mapped key columns, while saveDebugMsg records SQL text and failures and the log object is
 * updated with counts and status at the end.
 */
package com.template.controller;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.annotation.PassToken;
import com.template.common.utils.CommonUtil;
import com.template.common.utils.DBUtil;
import com.template.common.utils.QuartzJobUtils;
import com.template.mapper.SmartDataSourceMapper;
import com.template.mapper.SmartDataTaskMapper;
import com.template.model.pojo.SmartDataSourceJobParams;
import com.template.model.pojo.SmartDataTask;
import com.template.model.pojo.SmartDataTaskDebug;
import com.template.model.pojo.SmartDataTaskLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Component;

/**
 * Spring-managed Quartz job bean; both autowired mappers are used on every run for reading task
 * and data-source rows and for writing logs and debug entries.
 */
@Component
public class Task extends QuartzJobBean {
    // 日志
    private static Logger logger = LoggerFactory.getLogger(QuartzJobBean.class);
    @Autowired
    private SmartDataTaskMapper smartDataTaskMapper;
    @Autowired
    private SmartDataSourceMapper smartDataSourceMapper;
    // 是否开启打印SQL
    private int debugSqlFlag = 0;

    /**
     * Called by Quartz on each firing. The JobDataMap must hold a SmartDataTask under the key
     * smartDataTask, but only its id is used: the current row is re-read from the database, so
     * changes made after scheduling take effect. If no row matches, a debug message is saved with
     * the transferred id and name, and the run ends.
     */
    @Override
    @PassToken
    protected void executeInternal(JobExecutionContext jobExecutionContext) {
        // 获取JobDetail
        JobDetail jobDetail = jobExecutionContext.getJobDetail();
        // 获取JobKey
        JobKey key = jobDetail.getKey();
        // 获取JobDataMap
        JobDataMap jobDataMap = jobDetail.getJobDataMap();
        // 从JobDataMap中获取SmartDataTask对象
        SmartDataTask smartDataTask_transfer = (SmartDataTask) jobDataMap.get("smartDataTask");
        // 创建一个查询的包装类对象
        QueryWrapper<SmartDataTask> queryWrapper = new QueryWrapper<>();
        // The condition is added only when the id is non-null; with a null id the wrapper carries
        // no filter at all.
        queryWrapper.eq(smartDataTask_transfer.getTkId()!=null,"tk_id", smartDataTask_transfer.getTkId());
        // 根据ID查询对象
        SmartDataTask smartDataTask = smartDataTaskMapper.selectOne(queryWrapper);
        if(smartDataTask==null){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            String datetime = dateFormat.format(date);
            saveDebugMsg(smartDataTask_transfer.getTkId(),smartDataTask_transfer.getTkName(),datetime,"未查询到任务信息");
            return;
        }
        // The source and destination ids select the data-source rows whose driver, URL,
        // credentials and names are used below.
        Integer tkDsIdSource = smartDataTask.getTkDsIdSource();
        Integer tkDsIdDestination = smartDataTask.getTkDsIdDestination();
        // Both lookups must return a row, since their fields are read directly afterwards.
        SmartDataSourceJobParams dsSourceInfo = smartDataSourceMapper.getDataSourceInfo(tkDsIdSource);
        SmartDataSourceJobParams dsDestinationInfo = smartDataSourceMapper.getDataSourceInfo(tkDsIdDestination);
        String sourceDriver = dsSourceInfo.getDsClsDriver();
        String sourceUrl = dsSourceInfo.getDsUrl();
        String sourceUser = dsSourceInfo.getDsUser();
        String sourcePassword = dsSourceInfo.getDsPassword();
        String sourceSql = smartDataTask.getTkSql();
        String destinationDriver = dsDestinationInfo.getDsClsDriver();
        String destinationUrl = dsDestinationInfo.getDsUrl();
        String destinationUser = dsDestinationInfo.getDsUser();
        String destinationPassword = dsDestinationInfo.getDsPassword();
        // The stored destination value must contain '['; only the text before the first '[' is
        // used as the table name, e.g. 'orders[x]' gives 'orders'. Without '[', indexOf returns -1
        // and substring throws.
        String destinationTable = smartDataTask.getTkDestTable().substring(0,smartDataTask.getTkDestTable().indexOf("["));
        Integer tkId = smartDataTask.getTkId();
        // Kept in the instance field because executeMysqlInsertOrUpdateTask does not receive it as
        // a parameter but reads it to decide whether to save per-row SQL; 1 turns SQL logging on.
        debugSqlFlag = smartDataTask.getTkDebugSql();
        String colRelationship = smartDataTask.getTkColRelationship();
        Integer rsIncorrectData = smartDataTask.getTkRsIncorrectData();
        Integer optCfgAutoManual = smartDataTask.getTkOptCfgAutoManual();
        Integer optCfgRsNum = smartDataTask.getTkOptCfgRsNum();
        Integer optCfgDefaultRsNum = smartDataTask.getTkOptCfgDefaultRsNum();
        String dsSourceCharset = smartDataTask.getTkDsSourceCharset();
        String dsDestinationCharset = smartDataTask.getTkDsDestinationCharset();
        String dsSourceName = dsSourceInfo.getDsName();
        Integer dsSourceId = dsSourceInfo.getDsId();
        String dsDestinationName = dsDestinationInfo.getDsName();
        Integer dsTargetId = dsDestinationInfo.getDsId();
        // 执行数据同步步骤
        int dtId = smartDataTask.getTkDtId();
        // Exchange type, schedule type and exchange server only fill the task log; they do not
        // change how rows are read or written.
        Integer tkExchangeType = smartDataTask.getTkExchangeType();
        Integer tkExeType = smartDataTask.getTkExeType();
        String tkExchangeServer = smartDataTask.getTkExchangeServer();
        // Dispatch is by a case-insensitive substring of the source driver class name, e.g.
        // 'com.mysql.cj.jdbc.Driver' contains 'mysql'.
        if(sourceDriver.toLowerCase().contains("mysql") || sourceDriver.toLowerCase().contains("mariadb")){
            // 执行MySQL数据同步
            executeMysqlExchangeTask(key,sourceDriver,sourceUrl,sourceUser,sourcePassword,sourceSql,destinationDriver,destinationUrl,destinationUser,destinationPassword,destinationTable,tkId,colRelationship,rsIncorrectData,optCfgRsNum,optCfgDefaultRsNum,optCfgAutoManual,tkExchangeType,dtId,tkExeType,dsSourceId,dsSourceName,dsTargetId,dsDestinationName,tkExchangeServer,dsSourceCharset,dsDestinationCharset);
        }else  if(sourceDriver.toLowerCase().contains("oracle")){
            // 执行ORACLE数据库同步
            executeOracleTask(jobExecutionContext);
        }else {
            // 执行其他数据库同步
            executeOtherTask(jobExecutionContext);
        }
    }

    private void executeOracleTask(JobExecutionContext jobExecutionContext) {
    }

    private void executeOtherTask(JobExecutionContext jobExecutionContext) {

    }

    /**
     * Performs one sync: it creates the log record, guards against a concurrent run, opens
     * connections, parses the column mapping, runs the paged compare-and-copy loop and writes the
     * final log. Queries use the 'LIMIT offset,count' form, so both databases must accept it. Log
     * state reaches the database only at insertTaskLog and at the updateTaskLog calls on early
     * failure and at the end.
     */
    private void executeMysqlExchangeTask(JobKey key,String sourceDriver , String sourceUrl , String sourceUser , String sourcePassword , String sourceSql , String destinationDriver , String destinationUrl , String destinationUser , String destinationPassword , String destinationTable, Integer tkId, String colRelationship,int rsIncorrectData,int optCfgRsNum,int optCfgDefaultRsNum,int optCfgAutoManual,int tkExchangeType,int dtId,int tkExeType,int dsSourceId,String dsSourceName,int dsTargetId,String dsDestinationName,String tkExchangeServer,String dsSourceCharset,String dsDestinationCharset) {
        // 创建SimpleDateFormat对象，设置日期格式为yyyy-MM-dd HH:mm:ss
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 获取当前日期
        Date date = new Date();
        // 格式化日期
        String datetime = dateFormat.format(date);
        // The Quartz job key name serves as the task name; saveNextExeTime looks the task up by
        // this value in tk_name.
        String tkTaskName = key.getName();
        //保存下次执行时间
        saveNextExeTime(tkId,datetime,tkTaskName,rsIncorrectData);
        // 保存任务执行日志
        SmartDataTaskLog smartDataTaskLog = new SmartDataTaskLog();
        smartDataTaskLog.setTkLogTaskId(tkId);
        smartDataTaskLog.setTkLogTaskName(tkTaskName);
        smartDataTaskLog.setTkLogDtName(String.valueOf(dtId));
        smartDataTaskLog.setTkLogDsSourceName(dsSourceName);
        smartDataTaskLog.setTkLogDsSourceId(dsSourceId);
        smartDataTaskLog.setTkLogDsDestinationName(dsDestinationName);
        smartDataTaskLog.setTkLogDsDestinationId(dsTargetId);
        smartDataTaskLog.setTkLogDestTable(destinationTable);
        smartDataTaskLog.setTkLogExchangeServer(tkExchangeServer);
        // A flag of 0 is labelled automatic and any other value manual; the same flag later
        // selects which page size is used.
        smartDataTaskLog.setTkLogAutoManual(optCfgAutoManual==0?"自动执行":"手动执行");
        // Maps the numeric schedule type to a label; values outside 0 to 4 are recorded as unknown
        // rather than rejected.
        if(tkExeType==0){
            smartDataTaskLog.setTkLogExeType("间隔执行");
        }else if(tkExeType==1){
            smartDataTaskLog.setTkLogExeType("定点执行");
        }else if(tkExeType==2){
            smartDataTaskLog.setTkLogExeType("每天执行");
        }else if(tkExeType==3){
            smartDataTaskLog.setTkLogExeType("每周执行");
        }else if(tkExeType==4){
            smartDataTaskLog.setTkLogExeType("每月执行");
        }else {
            smartDataTaskLog.setTkLogExeType("未知执行");
        }
        // Exchange types 0 to 2 get a label and anything else the unknown label; the sync always
        // runs the task's SQL whatever this value is.
        if(tkExchangeType==0){
            smartDataTaskLog.setTkLogExchangeType("自定义SQL语句");
        }else if(tkExchangeType==1){
            smartDataTaskLog.setTkLogExchangeType("数据视图");
        }else if(tkExchangeType==2){
            smartDataTaskLog.setTkLogExchangeType("数据表");
        }else {
            smartDataTaskLog.setTkLogExchangeType("未知交换方式");
        }
        smartDataTaskLog.setTkLogExeStatus("执行中");
        smartDataTaskLog.setTkLogStartTime(datetime);
        // 获取当前任务的开始执行时间，未毫秒为单位
        long startTimeMillis = System.currentTimeMillis();
        // 总读取数
        int totalRead = 0;
        // 总插入数
        int totalInsert = 0;
        // 总更新数
        int totalUpdate = 0;
        // 总错误数
        int totalError = 0;
        // 错误信息
        StringBuilder err  = new StringBuilder();
        // 异常信息
        StringBuilder exceptions  = new StringBuilder();
        // Asks the mapper for this task's log rows matching the value 1, which this code treats as
        // runs still in progress. An empty list lets this run insert its own log and continue.
        // Otherwise a separate log marked interrupted is written with all counters still zero, and
        // the run ends without opening either database.
        List<SmartDataTaskLog> queryTaskExecuting = smartDataTaskMapper.queryTaskExecuting(tkId,1);
        if(queryTaskExecuting.size()<=0){
            // Inserted with the executing status; every later status change goes through
            // updateTaskLog on this same object.
            smartDataTaskMapper.insertTaskLog(smartDataTaskLog);
        }else{
            smartDataTaskLog.setTkLogExeStatus("执行中断");
            // 结束运行时间
            Date endDate = new Date();
            // 格式化日期
            String endDatetime = dateFormat.format(endDate);
            smartDataTaskLog.setTkLogEndTime(endDatetime);
            // 获取当前任务的结束执行时间，未毫秒为单位
            long endTimeMillis = System.currentTimeMillis();
            // 计算耗时
            long elapsedTimeMillis = (endTimeMillis - startTimeMillis);
            // 运行耗时（毫秒单位）
            smartDataTaskLog.setTkLogCostTime(String.valueOf(elapsedTimeMillis));
            // 读取条数
            smartDataTaskLog.setTkLogReadRows(totalRead);
            // 插入条数
            smartDataTaskLog.setTkLogInsertRows(totalInsert);
            // 更新条数
            smartDataTaskLog.setTkLogUpdateRows(totalUpdate);
            // 错误条数
            smartDataTaskLog.setTkLogErrRows(totalError);
            // 错误和异常信息
            smartDataTaskLog.setTkLogErrException("当前任务正在执行中，尚未完成，本次中断，请稍后再试！");
            smartDataTaskMapper.insertTaskLog(smartDataTaskLog);
            // No page has been processed on this path, so the message reports zero rows inserted
            // and updated.
            String doneMessage = "数据交换完成，共交换数据 "+(totalInsert+totalUpdate)+" 条："+"插入："+totalInsert+" 条，更新："+totalUpdate+" 条";
            saveDebugMsg(tkId,tkTaskName,datetime,doneMessage);
            return;
        }
        // 建立源数据库链接
        DBUtil sourceDbUtil = new DBUtil(sourceUrl, sourceUser, sourcePassword, sourceDriver,dsSourceCharset);
        // DBUtil reports failure as code '1' with the message under msg; on success msg holds the
        // Connection itself, which is cast below.
        Map<String, Object> sourceConnMap = sourceDbUtil.getConnection();
        if("1".equals(sourceConnMap.get("code"))){
            // Error text reaches the debug store only when rsIncorrectData is 0, while the log
            // entry receives the message in every case.
            if(rsIncorrectData==0){
                saveDebugMsg(tkId,tkTaskName,datetime,sourceConnMap.get("msg").toString());
            }
            smartDataTaskLog.setTkLogExeStatus("执行失败");
            smartDataTaskLog.setTkLogErrException(sourceConnMap.get("msg").toString());
            smartDataTaskMapper.updateTaskLog(smartDataTaskLog);
            return;
        }
        Connection sourceConn = (Connection) sourceConnMap.get("msg");
        // 建立目标数据库链接
        DBUtil destinationDbUtil = new DBUtil(destinationUrl, destinationUser, destinationPassword, destinationDriver,dsDestinationCharset);
        Map<String, Object> destinationConnMap = destinationDbUtil.getConnection();
        if("1".equals(destinationConnMap.get("code"))){
            // The source connection is already open at this point, so it is closed before leaving
            // on a destination failure.
            sourceDbUtil.closeConnection(sourceConn);
            if(rsIncorrectData==0){
                saveDebugMsg(tkId,tkTaskName,datetime,destinationConnMap.get("msg").toString());
            }
            smartDataTaskLog.setTkLogExeStatus("执行失败");
            smartDataTaskLog.setTkLogErrException(destinationConnMap.get("msg").toString());
            smartDataTaskMapper.updateTaskLog(smartDataTaskLog);
            return;
        }
        // Both connections stay open for the whole page loop and are closed after the final log
        // update.
        Connection destinationConn = (Connection) destinationConnMap.get("msg");
        /*
            [
                {
                "isUpdatePrimaryKey": 0,
                "colSource": "sty",
                "isUpdate": 1,
                "colDestination": "ppp"
                },
                {
                "isUpdatePrimaryKey": 0,
                "colSource": "id",   --->此字段为：ID
                "isUpdate": 0,
                "colDestination": "competition_month"
                }
            ]
         */
        // 解析字段关联关系
        JSONArray colRelationshipArray = JSONArray.parseArray(colRelationship);
        // 源字段对应表
        Map<String,String> colSourceMap = new HashMap<>();
        // 目标字段对应表
        Map<String,String> colDestinationMap = new HashMap<>();
        // 是否更新字段对应表
        Map<String,String> isUpdateMap = new HashMap<>();

        // 变量名索引
        int index = 1;
        // Mapping entries are split into two numbered series in array order: key columns as
        // colPrimaryKey1, colPrimaryKey2 and so on, and other columns as col1, col2 and so on.
        // Both counters end one past their count, which is why every later loop runs while i is
        // below them. Example: entries [key id to uid, non-key name to uname] give colPrimaryKey1
        // id/uid, col1 name/uname, indexPk 2 and index 2.
        int indexPk = 1;
        // 获取每个字段之间的关系
        for(int i=0;i<colRelationshipArray.size();i++){
            // 表关系字段Object
            JSONObject colRelationshipObject = colRelationshipArray.getJSONObject(i);
            // Each entry must carry integer isUpdatePrimaryKey and isUpdate values, because the
            // returned Integer is unboxed for the comparison with 1; any value other than 1 places
            // the entry in the non-key series.
            if(colRelationshipObject.getInteger("isUpdatePrimaryKey")==1){
                // 主键字段值为1
                if(colRelationshipObject.getInteger("isUpdate")==1){
                    // 共用更新字段标识
                    isUpdateMap.put("colPrimaryKey"+indexPk,"1");
                }else{
                    // 共用非更新字段
                    isUpdateMap.put("colPrimaryKey"+indexPk,"0");
                }
                // 源字段
                colSourceMap.put("colPrimaryKey"+indexPk,colRelationshipObject.getString("colSource"));
                // 目标字段
                colDestinationMap.put("colPrimaryKey"+indexPk,colRelationshipObject.getString("colDestination"));
                indexPk=indexPk+1;
            }else{
                // 非主键字段
                if(colRelationshipObject.getInteger("isUpdate")==1){
                    // 需要更新字段
                    isUpdateMap.put("col"+index,"1");
                }else{
                    // 不需要更新字段
                    isUpdateMap.put("col"+index,"0");
                }
                // 源字段
                colSourceMap.put("col"+index,colRelationshipObject.getString("colSource"));
                // 目标字段
                colDestinationMap.put("col"+index,colRelationshipObject.getString("colDestination"));
                index=index+1;
            }
        }

        // 按全部主键字段排序
        String sourceOrderBy = null;
        String destinationOrderBy = null;
        // The ORDER BY is built from the key columns only, so source and destination pages line up
        // by key. Example: keys a and b give 'a ASC,b ASC,', and the trailing comma is cut below.
        for(int i=1;i<indexPk;i++){
            sourceOrderBy = (sourceOrderBy == null ? "" : sourceOrderBy) + colSourceMap.get("colPrimaryKey"+i)+" ASC,";
            destinationOrderBy = (destinationOrderBy == null ? "" : destinationOrderBy) + colDestinationMap.get("colPrimaryKey"+i)+" ASC,";
        }
        if(sourceOrderBy != null){
            // Produces ' ORDER BY a ASC,b ASC' with a leading space so it can be appended straight
            // after the task SQL. The task SQL must therefore still accept ORDER BY and LIMIT at
            // its end.
            sourceOrderBy = " ORDER BY "+sourceOrderBy.substring(0,sourceOrderBy.length()-1);
            destinationOrderBy = " ORDER BY "+destinationOrderBy.substring(0,destinationOrderBy.length()-1);
        }else{
            // 无主键字段时不排序
            sourceOrderBy = "";
            // Without key mappings both sides are paged without any ordering.
            destinationOrderBy = "";
        }
        // 分页查询,偏移量
        int page=0;
        // Each pass handles one page at offset page times page size. The loop ends on a stop
        // state, a query or SQL error, or a fatal copy error. It also ends when the source page is
        // empty and its hash matches the destination page; a paused state keeps it waiting in
        // 10-second steps.
        while (true) {
            // 获取当前执行时间信息
            date = new Date();
            // 格式化日期
            datetime = dateFormat.format(date);
            // Task state is re-read before every page, so stopping or pausing takes effect between
            // pages: 0 stops, 2 pauses and any other value carries on.
            int tkActivation = smartDataTaskMapper.selectColSwappedPrimaryKeys(tkId);
            if(tkActivation==0){
                saveDebugMsg(tkId,tkTaskName,datetime,"当前任务停止，需要手动启动！");
                break;
            }else if(tkActivation==2){
                saveDebugMsg(tkId,tkTaskName,datetime,"当前任务已暂停，需要手动恢复，手动恢复10秒后继续！");
                try {
                    // Waits 10 seconds and re-checks the state through continue without advancing
                    // the page. An interrupt only records a debug message, and the loop goes on.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    saveDebugMsg(tkId,tkTaskName,datetime,"线程休眠异常！"+e.getMessage());
                }
                continue;
            }
            // 根据实际业务需求构建查询SQL语句
            String sourceSql_tmp;
            String destinationSql;
            // The page size comes from optCfgDefaultRsNum when automatic (0) and from optCfgRsNum
            // otherwise. Example: size 500 on page 2 gives 'LIMIT 1000,500' on both queries.
            if(optCfgAutoManual==0){
                // 0自动执行
                sourceSql_tmp = sourceSql+sourceOrderBy+" LIMIT " + page * optCfgDefaultRsNum + "," + optCfgDefaultRsNum;
                // The destination side reads whole rows with SELECT *, ordered by the mapped
                // destination key columns, so its n-th page is compared with the n-th source page.
                destinationSql = "SELECT * FROM " + destinationTable+destinationOrderBy+" LIMIT " + page * optCfgDefaultRsNum + "," + optCfgDefaultRsNum;
            } else{
                // 1手动执行
                sourceSql_tmp = sourceSql+sourceOrderBy+" LIMIT " + page * optCfgRsNum + "," + optCfgRsNum;
                destinationSql = "SELECT * FROM " + destinationTable+destinationOrderBy+" LIMIT " + page * optCfgRsNum + "," + optCfgRsNum;
            }
            // With SQL debugging on, both page queries are saved before they run, so a failing
            // query can be read back from the debug store.
            if(debugSqlFlag==1){
                // 调试SQL1
                saveDebugMsg(tkId,tkTaskName,datetime,sourceSql_tmp);
                // 调试SQL2
                saveDebugMsg(tkId,tkTaskName,datetime,destinationSql);
            }
            // 获取源ResultSet数据集
            Map<String, Object> sourceQuery = sourceDbUtil.query(sourceConn, sourceSql_tmp);
            // A failed page query is fatal for the run: the message goes into exceptions and the
            // loop stops, which later marks the log failed.
            if("1".equals(sourceQuery.get("code"))) {
                if(rsIncorrectData==0){
                    saveDebugMsg(tkId,tkTaskName,datetime, sourceQuery.get("msg").toString());
                }
                exceptions.append(sourceQuery.get("msg")).append("\n");
                break;
            }
            // On success msg is a map holding the ResultSet under rs and its statement under stmt;
            // both are closed in the finally block below.
            Map<String,Object> sourceMapPage = (Map<String, Object>)sourceQuery.get("msg");
            ResultSet sourceRs = (ResultSet) sourceMapPage.get("rs");
            // 获取目标ResultSet数据集
            Map<String, Object> destinationQuery = destinationDbUtil.query(destinationConn, destinationSql);
            if("1".equals(destinationQuery.get("code"))) {
                if(rsIncorrectData==0) {
                    saveDebugMsg(tkId,tkTaskName,datetime, destinationQuery.get("msg").toString());
                }
                exceptions.append(destinationQuery.get("msg")).append("\n");
                break;
            }
            Map<String,Object>  destinationMapPage = (Map<String, Object>)destinationQuery.get("msg");
            ResultSet destinationRs = (ResultSet)destinationMapPage.get("rs");

            // The page comparison concatenates, row after row, the key columns and then the other
            // mapped columns as strings, and compares String.hashCode of the two results. Example:
            // source rows (1,'a') and (2,'b') give '1a2b', and the destination page yields the
            // same text only if its rows hold equal values in the same order. A null column is
            // appended as the text 'null'.
            int sourceHashCode=0;
            int destinationHashCode=0;
            // 源表数据是否存在
            boolean sourceHashCodeFlag = false;
            StringBuilder sourceBuilder= new StringBuilder();
            StringBuilder destinationBuilder= new StringBuilder();
            try {
                // Reads the whole source page; totalRead rises here once per row and not again
                // when the page is re-read for copying.
                while (sourceRs.next()) {
                    // Records whether the source page had any row; this decides whether equal
                    // hashes mean moving to the next page or finishing.
                    sourceHashCodeFlag = true;
                    for(int i=1; i<indexPk; i++) {
                        sourceBuilder.append(sourceRs.getString(colSourceMap.get("colPrimaryKey"+i)));
                    }
                    for(int i=1; i<index; i++) {
                        sourceBuilder.append(sourceRs.getString(colSourceMap.get("col"+i)));
                    }
                    // 增加读取条数
                    totalRead++;
                }
                // 源数据-数据表数据的哈希码
                sourceHashCode = sourceBuilder.toString().hashCode();
                while (destinationRs.next()) {
                    for(int i=1; i<indexPk; i++) {
                        destinationBuilder.append(destinationRs.getString(colDestinationMap.get("colPrimaryKey"+i)));
                    }
                    for(int i=1; i<index; i++) {
                        destinationBuilder.append(destinationRs.getString(colDestinationMap.get("col"+i)));
                    }
                }
                // 目标数据-数据表数据的哈希码
                destinationHashCode = destinationBuilder.toString().hashCode();
            } catch (SQLException e) {
                // Unlike the other failures, this message is saved to the debug store whatever
                // rsIncorrectData is. The break still runs the finally block first, so both result
                // sets and statements of this page are closed.
                saveDebugMsg(tkId,tkTaskName,datetime,e.getMessage());
                exceptions.append(e.getMessage()).append("\n");
                break;
            } finally {
                // 关闭本页的结果集与语句
                sourceDbUtil.closeResultSet(sourceRs);
                // Statements are closed separately from their result sets because DBUtil.query
                // returns both.
                sourceDbUtil.closeStatement((PreparedStatement) sourceMapPage.get("stmt"));
                destinationDbUtil.closeResultSet(destinationRs);
                destinationDbUtil.closeStatement((PreparedStatement) destinationMapPage.get("stmt"));
            }
            // Differing hashes trigger the row-by-row copy for this page. This also happens when
            // the source page is empty but the destination page is not: the copy then changes
            // nothing, and the page still advances.
            if(sourceHashCode != destinationHashCode){
                // The copy helper re-runs the same paged source SQL because this page's source
                // result set has already been read and closed.
                Map<String, Object> returnMap = executeMysqlInsertOrUpdateTask(sourceDbUtil, destinationDbUtil, sourceConn, destinationConn, sourceSql_tmp, rsIncorrectData, tkId, tkTaskName, datetime, indexPk, index, colSourceMap, colDestinationMap, isUpdateMap, destinationTable);
                // Code '0' covers both a complete page and a page that stopped at a failing row.
                // In both cases the counts are added, any row error text is kept and the next page
                // follows; only code '1' aborts the loop.
                if(returnMap.get("code").equals("0")){
                    // 偏移量+1
                    page++;
                    // 统计总插入数和总更新数
                    Map<String,String> returnM = (Map<String, String>) returnMap.get("msg");
                    // The helper returns its counts as strings, hence the parsing before they are
                    // added.
                    totalInsert += Integer.parseInt(returnM.get("totalInsert"));
                    totalUpdate += Integer.parseInt(returnM.get("totalUpdate"));
                    totalError += Integer.parseInt(returnM.get("totalError"));
                    if(returnM.get("exception")!=null){
                        // 错误信息
                        err.append(returnM.get("exception")).append("\n");
                    }
                    continue;
                }else{
                    // 异常信息
                    exceptions.append(returnMap.get("msg")).append("\n");
                    break;
                }
            }else if(sourceHashCodeFlag){
                // 偏移量+1
                page++;
                // Equal hashes with a non-empty source page mean this page is already in sync, so
                // only the offset moves on.
                continue;
            }
            // 数据已经同步完成
            break;
        }
        // Row-level errors and fatal exceptions are joined under separate headings. If either is
        // present the run is marked failed; otherwise it is marked successful with a no-error
        // note.
        StringBuilder errOrException = new StringBuilder();
        if(err.length()>0){
            errOrException.append("错误：\n").append(err);
        }
        if(exceptions.length()>0){
            errOrException.append("\n异常：\n").append(exceptions);
        }
        if(errOrException.length()>0){
            smartDataTaskLog.setTkLogErrException(String.valueOf(errOrException));
            smartDataTaskLog.setTkLogExeStatus("执行失败");
        }else{
            smartDataTaskLog.setTkLogExeStatus("执行成功");
            smartDataTaskLog.setTkLogErrException("无异常和错误");
        }
        // 结束运行时间
        Date endDate = new Date();
        // 格式化日期
        String endDatetime = dateFormat.format(endDate);
        smartDataTaskLog.setTkLogEndTime(endDatetime);
        // 获取当前任务的结束执行时间，未毫秒为单位
        long endTimeMillis = System.currentTimeMillis();
        // 计算耗时
        long elapsedTimeMillis = (endTimeMillis - startTimeMillis);
        // 运行耗时（毫秒单位）
        smartDataTaskLog.setTkLogCostTime(String.valueOf(elapsedTimeMillis));
        // 读取条数
        smartDataTaskLog.setTkLogReadRows(totalRead);
        // 插入条数
        smartDataTaskLog.setTkLogInsertRows(totalInsert);
        // 更新条数
        smartDataTaskLog.setTkLogUpdateRows(totalUpdate);
        // 错误条数
        smartDataTaskLog.setTkLogErrRows(totalError);
        // Final write of status, end time, cost in milliseconds and all counters to the log record
        // inserted at the start.
        smartDataTaskMapper.updateTaskLog(smartDataTaskLog);
        if(destinationConn!=null){
            destinationDbUtil.closeConnection(destinationConn);
        }
        if(sourceConn!=null){
            sourceDbUtil.closeConnection(sourceConn);
        }
        // 任务执行完毕
        String doneMessage = "数据交换完成，共交换数据 "+(totalInsert+totalUpdate)+" 条："+"插入："+totalInsert+" 条，更新："+totalUpdate+" 条";
        // datetime here is the time taken at the start of the last page pass, not the end time
        // stored in the log.
        saveDebugMsg(tkId,tkTaskName,datetime,doneMessage);
    }

    /**
     * Copies one page row by row. For each source row it looks up the destination row by its key
     * values and inserts all mapped columns if none is found. If one is found, at least one
     * non-key column is flagged for update and the row hash differs, it updates only the flagged
     * columns. A fatal failure returns code '1' with a message; otherwise it returns code '0' with
     * string counts, plus exception when it stopped at a failing insert or update.
     */
    private Map<String, Object> executeMysqlInsertOrUpdateTask(DBUtil sourceDbUtil, DBUtil destinationDbUtil,Connection sourceConn,Connection destinationConn,String sourceSql_tmp,int rsIncorrectData,int tkId,String tkTaskName,String datetime,int indexPk,int index,Map<String,String> colSourceMap,Map<String,String> colDestinationMap,Map<String,String> isUpdateMap,String destinationTable) {
        // 获取源ResultSet数据集
        Map<String, Object> sourceQuery = sourceDbUtil.query(sourceConn, sourceSql_tmp);
        if ("1".equals(sourceQuery.get("code"))) {
            if (rsIncorrectData == 0) {
                saveDebugMsg(tkId, tkTaskName, datetime, sourceQuery.get("msg").toString());
            }
            // The returned message carries the SQL text, while the driver error goes only to the
            // debug store, and only when rsIncorrectData is 0.
            return CommonUtil.getReturnMap("1", "执行源sql失败：" + sourceSql_tmp);
        }
        Map<String, Object> sourceMap = (Map<String, Object>) sourceQuery.get("msg");
        ResultSet sourceRs = (ResultSet) sourceMap.get("rs");
        PreparedStatement sourceStmt = (PreparedStatement) sourceMap.get("stmt");
        // 总插入数
        int totalInsert = 0;
        // 总更新数
        int totalUpdate = 0;
        // 总错误数
        int totalError = 0;
        Map<String, String> returnMap = new HashMap<>();
        try {
            // 执行查询语句并处理结果集
            while (sourceRs.next()) {
                // Statement text and parameter lists are rebuilt for every row, because the bound
                // values change from row to row.
                StringBuilder stringInsertData = new StringBuilder();
                StringBuilder stringInsertCols = new StringBuilder();
                StringBuilder stringUpdateData = new StringBuilder();
                StringBuilder stringDestinationPk = new StringBuilder();
                List<String> insertValues = new ArrayList<>();
                List<String> updateValues = new ArrayList<>();
                List<String> pkValues = new ArrayList<>();
                // Key columns go into the WHERE text as 'k=? AND ' with their values in pkValues,
                // and also into the insert column list, placeholders and insertValues.
                for(int i=1;i<indexPk;i++){
                    // 取出主键字段值
                    String tempStr = sourceRs.getString(colSourceMap.get("colPrimaryKey"+i));
                    stringDestinationPk.append(colDestinationMap.get("colPrimaryKey"+i)).append("=? AND ");
                    pkValues.add(tempStr);
                    stringInsertCols.append(colDestinationMap.get("colPrimaryKey"+i)+",");
                    stringInsertData.append("?,");
                    insertValues.add(sourceRs.getString(colSourceMap.get("colPrimaryKey"+i)));
                }
                // 去掉一个AND
                if(stringDestinationPk.length()>0){
                    // Removes the trailing ' AND ', which is exactly five characters; e.g. 'a=?
                    // AND b=? AND ' becomes 'a=? AND b=?'.
                    stringDestinationPk.setLength(stringDestinationPk.length() - 5);
                }
                for(int i=1;i<index;i++){
                    // 取出非主键字段值
                    stringInsertCols.append(colDestinationMap.get("col"+i)).append(",");
                    stringInsertData.append("?,");
                    insertValues.add(sourceRs.getString(colSourceMap.get("col"+i)));
                    // Only non-key columns whose flag is '1' enter the SET clause, in col order,
                    // with their values in updateValues; key-column flags are not read here, so
                    // key columns are never part of an update.
                    if(isUpdateMap.get("col"+i)!=null && isUpdateMap.get("col"+i).equals("1")){
                        stringUpdateData.append(colDestinationMap.get("col"+i)).append("=?,");
                        updateValues.add(sourceRs.getString(colSourceMap.get("col"+i)));
                    }
                }
                // 去掉一个逗号
                stringInsertCols.setLength(stringInsertCols.length()-1);
                // 去掉一个逗号
                stringInsertData.setLength(stringInsertData.length()-1);
                // The trimmed SET text is saved as a debug message for every row that has update
                // columns, independent of debugSqlFlag.
                if(stringUpdateData.length()>0){
                    // 去掉一个逗号
                    stringUpdateData.setLength(stringUpdateData.length()-1);
                    saveDebugMsg(tkId,tkTaskName,datetime,stringUpdateData.toString());
                }
                // Looks up the destination row by all key columns, with the key values bound as
                // parameters rather than placed in the text.
                String destinationQuerySql = "SELECT * FROM " + destinationTable+" WHERE "+stringDestinationPk;
                if(debugSqlFlag==1){
                    // 调试SQL2
                    saveDebugMsg(tkId,tkTaskName,datetime,destinationQuerySql);
                }
                PreparedStatement destinationQueryStmt;
                ResultSet destinationRs;
                try {
                    // A prepare or execute failure here ends the page with code '1', which makes
                    // the caller stop the run; the finally block still closes the source
                    // resources.
                    destinationQueryStmt = destinationConn.prepareStatement(destinationQuerySql);
                    bindValues(destinationQueryStmt, pkValues);
                    destinationRs = destinationQueryStmt.executeQuery();
                } catch (SQLException qe) {
                    // 执行目标查询语句失败
                    if(rsIncorrectData==0){
                        saveDebugMsg(tkId,tkTaskName,datetime, String.valueOf(qe.getMessage()));
                    }
                    return CommonUtil.getReturnMap("1", "目标表查询错误："+ qe.getMessage());
                }

                // The same concatenation as the page comparison, applied to a single row, so a row
                // whose mapped values already match the destination is skipped.
                int sourceHashCode=0;
                int destinationHashCode=0;
                StringBuilder sourceBuilder= new StringBuilder();
                StringBuilder destinationBuilder= new StringBuilder();
                for(int i=1; i<indexPk; i++) {
                    sourceBuilder.append(sourceRs.getString(colSourceMap.get("colPrimaryKey"+i)));
                }
                for(int i=1; i<index; i++) {
                    sourceBuilder.append(sourceRs.getString(colSourceMap.get("col"+i)));
                }
                // 源数据-数据表数据的哈希码
                sourceHashCode = sourceBuilder.toString().hashCode();
                // Only the first matching destination row is examined; whether it exists decides
                // between update and insert.
                if (destinationRs.next()) {
                    // 目标表数据存在，判断是否更新
                    if(stringUpdateData.length()==0){
                        // 不需要更新，跳出本次循环
                        destinationDbUtil.closeResultSet(destinationRs);
                        // With no column flagged for update an existing row is left as it is. Both
                        // destination resources are closed here because continue skips the close
                        // at the end of the loop body.
                        destinationDbUtil.closeStatement(destinationQueryStmt);
                        continue;
                    }
                    for(int i=1; i<indexPk; i++) {
                        destinationBuilder.append(destinationRs.getString(colDestinationMap.get("colPrimaryKey"+i)));
                    }
                    for(int i=1; i<index; i++) {
                        destinationBuilder.append(destinationRs.getString(colDestinationMap.get("col"+i)));
                    }
                    // 目标数据-数据表数据的哈希码
                    destinationHashCode = destinationBuilder.toString().hashCode();
                    // Example: source '1a' against destination '1a' is equal and nothing is
                    // written, while '1b' against '1a' leads to the update.
                    if(sourceHashCode == destinationHashCode){
                        // 两表数据一致，跳出本次循环
                        destinationDbUtil.closeResultSet(destinationRs);
                        destinationDbUtil.closeStatement(destinationQueryStmt);
                        continue;
                    }
                    String destinationUpdateSql = "UPDATE " + destinationTable+" SET "+stringUpdateData+" WHERE "+stringDestinationPk;
                    if(debugSqlFlag==1){
                        saveDebugMsg(tkId,tkTaskName,datetime,destinationUpdateSql);
                    }
                    // Parameter order must follow placeholder order, with SET values first and
                    // then key values for the WHERE clause. Example: 'SET name=? WHERE id=?' binds
                    // name and then id.
                    List<String> updateParams = new ArrayList<>(updateValues);
                    updateParams.addAll(pkValues);
                    String updateError = executeDestinationUpdate(destinationDbUtil, destinationConn, destinationUpdateSql, updateParams);
                    // The first failed update returns at once with code '0' and the counts so far.
                    // The remaining rows of this page are not processed, and the caller moves on
                    // to the next page.
                    if(updateError!=null){
                        // 执行目标更新语句失败
                        if(rsIncorrectData==0){
                            saveDebugMsg(tkId,tkTaskName,datetime,updateError);
                        }
                        totalError++;
                        returnMap.put("totalInsert", String.valueOf(totalInsert));
                        returnMap.put("totalUpdate", String.valueOf(totalUpdate));
                        returnMap.put("totalError", String.valueOf(totalError));
                        returnMap.put("exception", updateError);
                        return CommonUtil.getReturnMap("0",returnMap);
                    }else{
                        // 正确更新
                        totalUpdate++;
                    }
                } else {
                    // 目标表数据不存在，执行插入目标表操作
                    String destinationInsertSql = "INSERT INTO " + destinationTable + " ("+stringInsertCols+") VALUES ("+stringInsertData+")" ;
                    if(debugSqlFlag==1){
                        // 调试SQL2
                        saveDebugMsg(tkId,tkTaskName,datetime,destinationInsertSql);
                    }
                    // Insert parameters are the key values followed by the other columns, matching
                    // the order of the column list built above.
                    String insertError = executeDestinationUpdate(destinationDbUtil, destinationConn, destinationInsertSql, insertValues);
                    // As with updates, the first failed insert ends this page with code '0', its
                    // counts and the error text under exception.
                    if(insertError!=null) {
                        // 执行目标语句失败
                        if(rsIncorrectData==0) {
                            saveDebugMsg(tkId,tkTaskName,datetime, insertError);
                        }
                        totalError++;
                        returnMap.put("totalInsert", String.valueOf(totalInsert));
                        returnMap.put("totalUpdate", String.valueOf(totalUpdate));
                        returnMap.put("totalError", String.valueOf(totalError));
                        returnMap.put("exception",insertError);
                        return CommonUtil.getReturnMap("0", returnMap);
                    }else{
                        // 正确插入
                        totalInsert++;
                    }
                }
                // 关闭资源
                destinationDbUtil.closeResultSet(destinationRs);
                destinationDbUtil.closeStatement(destinationQueryStmt);
            }
            // Reached only when every row of the page was skipped, updated or inserted without
            // error.
            returnMap.put("totalInsert", String.valueOf(totalInsert));
            returnMap.put("totalUpdate", String.valueOf(totalUpdate));
            returnMap.put("totalError",String.valueOf(totalError));
            return CommonUtil.getReturnMap("0", returnMap);
        } catch (SQLException e) {
            if(rsIncorrectData==0) {
                saveDebugMsg(tkId, tkTaskName, datetime, e.getMessage());
            }
            // The fatal message holds the stack trace frames rather than the exception message;
            // the finally block still closes the source result set and statement.
            return CommonUtil.getReturnMap("1","异常："+ Arrays.toString(e.getStackTrace()));
        }finally {
            // 关闭资源
            sourceDbUtil.closeResultSet(sourceRs);
            sourceDbUtil.closeStatement(sourceStmt);
        }
    }

    /**
     * Binds every value as a string at positions 1 to n in list order; JDBC parameter indexes
     * start at 1, hence i + 1.
     */
    private static void bindValues(PreparedStatement stmt, List<String> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            stmt.setString(i + 1, values.get(i));
        }
    }

    /**
     * Runs one INSERT or UPDATE on the destination and turns any SQLException into its message,
     * returning null on success, so callers branch on null instead of catching. The statement is
     * closed once it has been prepared, whether the update succeeds or not.
     */
    private String executeDestinationUpdate(DBUtil destinationDbUtil, Connection destinationConn, String sql, List<String> values) {
        PreparedStatement stmt = null;
        try {
            stmt = destinationConn.prepareStatement(sql);
            bindValues(stmt, values);
            stmt.executeUpdate();
            return null;
        } catch (SQLException e) {
            return String.valueOf(e.getMessage());
        } finally {
            if (stmt != null) {
                destinationDbUtil.closeStatement(stmt);
            }
        }
    }

    /**
     * @Description: 保存调试信息
     * @param eTaskId ：任务ID
     * @param tkTaskName ：任务名称
     * @param datetime ：日期时间
     * @param errorMsg ：错误信息
     * @return: void
     */
    private void saveDebugMsg(Integer eTaskId, String tkTaskName, String datetime,String errorMsg) {
        // 保存调试错误信息
        SmartDataTaskDebug smartDataTaskDebug = new SmartDataTaskDebug();
        // Writes one debug entry. If the mapper finds a matching existing entry, that entry is
        // updated in place using its id; otherwise a new one is inserted. Zero affected rows only
        // produce an info log line.
        smartDataTaskDebug.setETaskId(eTaskId);
        smartDataTaskDebug.setETaskName(tkTaskName);
        smartDataTaskDebug.setEMsg(errorMsg);
        smartDataTaskDebug.setEDateTime(datetime);
        SmartDataTaskDebug returnSmartDataTaskErr = smartDataTaskMapper.selectErrorMsg(smartDataTaskDebug);
        if(returnSmartDataTaskErr==null){
            int i = smartDataTaskMapper.insertErrorMsg(smartDataTaskDebug);
            if(i==0){
                logger.info(datetime+"：保存错误信息失败！");
            }
        }else {
            smartDataTaskDebug.setEId(returnSmartDataTaskErr.getEId());
            int i = smartDataTaskMapper.updateErrorMsg(smartDataTaskDebug);
            if(i==0){
                logger.info(datetime+"：更新错误信息失败！");
            }
        }
    }

    /**
     * @Description: 保存任务的下次执行时间至数据库中
     * @param tkId ：任务ID
     * @param datetime ：日期时间
     * @param tkTaskName ：任务名称
     * @return: void
     */
    private void saveNextExeTime(Integer tkId,String datetime,String tkTaskName,int rsIncorrectData) {
        // 创建一个查询的包装类对象
        QueryWrapper<SmartDataTask> queryWrapper = new QueryWrapper<>();
        // Finds the task by name, with the condition added only for a non-null name. It computes
        // the next fire time from the task's cron through QuartzJobUtils and stores it with
        // markTaskById. Exceptions from that store are caught so the sync still runs, and both
        // failure paths leave a debug message only when rsIncorrectData is 0.
        queryWrapper.eq(tkTaskName!=null,"tk_name", tkTaskName);
        // 根据任务名称查询对象
        SmartDataTask smartDataTask = smartDataTaskMapper.selectOne(queryWrapper);
        if(smartDataTask!=null){
            // 计算下次执行的时间
            String nextExeTime = QuartzJobUtils.getNextExeTime(smartDataTask.getTkCron());
            smartDataTask.setTkNextExeTime(nextExeTime);
            try {
                smartDataTaskMapper.markTaskById(smartDataTask);
            } catch (Exception e) {
                if(rsIncorrectData==0){
                    saveDebugMsg(tkId,tkTaskName,datetime,e.getMessage());
                }
            }
        }else{
            if(rsIncorrectData==0){
                saveDebugMsg(tkId,tkTaskName,datetime,"【下次执行的时间】无法更新至数据库中！");
            }
        }
    }
}
