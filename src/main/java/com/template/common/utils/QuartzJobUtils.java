/*
 * At application start-up, reads every smart_data_task row and schedules the Task job for each one
 * with a cron trigger, carrying the row in the job's data map. A failure for one row is logged and
 * the loop moves on to the next. createScheduleJob can also be called directly to add a task
 * later. getNextExeTime formats the next fire time of a cron string.
 */
package com.template.common.utils;

import com.template.controller.Task;
import com.template.mapper.SmartDataTaskMapper;
import com.template.model.pojo.SmartDataTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 数据交换任务的 Quartz 调度: 启动时按 smart_data_task 的每一行(tkCron)调度 Task
 */
@Component
public class QuartzJobUtils implements ApplicationRunner {

    private static Logger logger = LoggerFactory.getLogger(QuartzJobUtils.class);

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private SmartDataTaskMapper smartDataTaskMapper;

    @Override
    public void run(ApplicationArguments args) {
        for (SmartDataTask smartDataTask : smartDataTaskMapper.selectList(null)) {
            try {
                createScheduleJob(scheduler, smartDataTask);
            } catch (SchedulerException | RuntimeException e) {
                logger.error("数据交换任务调度失败：" + smartDataTask.getTkName(), e);
            }
        }
    }

    /**
     * 以任务名称为 JobKey、tkCron 为触发规则调度 Task, JobDataMap 的 smartDataTask 为任务
     */
    public static void createScheduleJob(Scheduler scheduler, SmartDataTask smartDataTask) throws SchedulerException {
        JobDataMap jobDataMap = new JobDataMap();
        jobDataMap.put("smartDataTask", smartDataTask);
        // The job and the trigger both use the task name as their identity, so a second row with
        // the same name makes scheduleJob fail with a SchedulerException. An invalid tkCron makes
        // cronSchedule throw a RuntimeException, which run also catches.
        scheduler.scheduleJob(
                JobBuilder.newJob(Task.class).withIdentity(smartDataTask.getTkName()).usingJobData(jobDataMap).build(),
                TriggerBuilder.newTrigger().withIdentity(smartDataTask.getTkName())
                        .withSchedule(CronScheduleBuilder.cronSchedule(smartDataTask.getTkCron())).build());
    }

    /**
     * cron 的下次执行时间, yyyy-MM-dd HH:mm:ss
     */
    public static String getNextExeTime(String cron) {
        try {
            Date next = new CronExpression(cron).getNextValidTimeAfter(new Date());
            // Returns null when the expression has no fire time after now.
            return next == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(next);
        } catch (ParseException e) {
            throw new IllegalArgumentException("cron 表达式错误：" + cron, e);
        }
    }
}
