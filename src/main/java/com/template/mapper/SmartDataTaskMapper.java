/*
 * MyBatis-Plus mapper for data-exchange tasks; beyond the inherited CRUD it reads and writes
 * execution logs, debug and error rows, the activation state and the next run time. Log methods
 * take a SmartDataTaskLog and debug methods take a SmartDataTaskDebug, so the same object can move
 * from a select to an insert or an update.
 */
package com.template.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.template.model.pojo.SmartDataTask;
import com.template.model.pojo.SmartDataTaskDebug;
import com.template.model.pojo.SmartDataTaskLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SmartDataTaskMapper extends BaseMapper<SmartDataTask> {

    /**
     * 任务正在执行中的日志(最多 limit 条)
     */
    List<SmartDataTaskLog> queryTaskExecuting(@Param("tkId") Integer tkId, @Param("limit") int limit);

    /** 新增执行日志, 回填 tkLogId */
    int insertTaskLog(SmartDataTaskLog smartDataTaskLog);

    /**
     * Takes the same log object as insertTaskLog, so a log that was inserted and has its tkLogId
     * back-filled can be updated afterwards.
     */
    int updateTaskLog(SmartDataTaskLog smartDataTaskLog);

    /**
     * 任务的启用状态 tk_activation: 0 停止 1 运行 2 暂停
     */
    int selectColSwappedPrimaryKeys(@Param("tkId") Integer tkId);

    /** 任务的调试信息行 */
    SmartDataTaskDebug selectErrorMsg(SmartDataTaskDebug smartDataTaskDebug);

    /**
     * Writes a debug row from a SmartDataTaskDebug, the same type that selectErrorMsg takes as its
     * lookup object.
     */
    int insertErrorMsg(SmartDataTaskDebug smartDataTaskDebug);

    /**
     * Changes an existing debug row, using the same object type as insertErrorMsg.
     */
    int updateErrorMsg(SmartDataTaskDebug smartDataTaskDebug);

    /** 保存下次执行时间 */
    int markTaskById(SmartDataTask smartDataTask);
}
