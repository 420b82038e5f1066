/*
 * Nightly job that copies the day's class attendance records from the Seewo open API into
 * SmartAttendance rows. It runs only when the schedule switch is on. It first loads all students,
 * all classes and the attendance rows already stored for today. For each class it asks Seewo for
 * that day's attendance rules, then requests the attendance records for each rule id. Each record
 * is matched to a local student by Seewo user uid. A record is skipped if no student matches or if
 * today's stored rows already hold it. New rows are gathered in one list and saved in a single
 * batch at the end.
 */
package com.template.controller;

import com.seewo.open.sdk.DefaultSeewoClient;
import com.seewo.open.sdk.SeewoClient;
import com.seewo.open.sdk.auth.Account;
import com.template.common.utils.TimeExchange;
import com.template.config.ScheduleConfig;
import com.template.config.SeewoConfig;
import com.template.model.pojo.SmartAttendance;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartUser;
import com.template.model.seewo.AttendanceRuleListEventByClazzParam;
import com.template.model.seewo.AttendanceRuleListEventByClazzRequest;
import com.template.model.seewo.AttendanceRuleListEventByClazzResult;
import com.template.model.seewo.AttendanceServiceListAttendClassRecordsParam;
import com.template.model.seewo.AttendanceServiceListAttendClassRecordsRequest;
import com.template.model.seewo.AttendanceServiceListAttendClassRecordsResult;
import com.template.services.SmartAttendanceService;
import com.template.services.SmartClassService;
import com.template.services.SmartUserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ScheduleController {
    private static Logger logger = LoggerFactory.getLogger(ScheduleController.class);
    @Resource
    private SeewoConfig seewoConfig;
    @Resource
    private ScheduleConfig scheduleConfig;
    @Autowired
    private SmartClassService smartClassService;
    @Autowired
    private SmartUserService smartUserService;
    @Autowired
    private SmartAttendanceService smartAttendanceService;

    // 每天同步各班级当天的考勤记录，已存在的记录跳过
    @Async
    @Scheduled(cron = "0 0 22 * * ? ")
    @Transactional(rollbackFor = Exception.class)
    public void autoDispatch() throws Exception {
        // Nothing is fetched or written unless ScheduleConfig's isOpen value is exactly "1".
        if (scheduleConfig.getIsOpen().equals("1")) {
            // Collects new rows from every class and event so that one saveBatch call stores them
            // all.
            List<SmartAttendance> attendances = new ArrayList<>();
            List<SmartUser> students = smartUserService.queryStudentDatas();
            List<SmartClass> classes = smartClassService.getSmartClasss();
            // Today's stored rows, bounded by the start and end of the current day, are loaded
            // once before the loops and used for the duplicate check.
            List<SmartAttendance> attendanceList = smartAttendanceService.queryAttendances
                    (TimeExchange.getStartOfDayStr(new Date()), TimeExchange.getEndOfDayStr(new Date()));
            for (SmartClass data : classes) {
                // A client is built for each class from the configured app id and secret.
                SeewoClient seewoClient = new DefaultSeewoClient(new Account(seewoConfig.getAppId(), seewoConfig.getAppSecret()));
                AttendanceRuleListEventByClazzParam param = new AttendanceRuleListEventByClazzParam();
                AttendanceRuleListEventByClazzParam.RequestBody requestBody = AttendanceRuleListEventByClazzParam.RequestBody.builder().build();
                param.setRequestBody(requestBody);
                // Asks for the rules of this class and school on TimeExchange.getDate(). Only page
                // 1, with up to 20 items, is requested.
                AttendanceRuleListEventByClazzParam.Query query = AttendanceRuleListEventByClazzParam.Query.builder()
                        .appId(seewoConfig.getAppId())
                        .schoolUid(seewoConfig.getSchoolId())
                        .date(TimeExchange.getDate())
                        .classUid(data.getClassUid())
                        .page(1)
                        .pageSize(20)
                        .build();
                requestBody.setQuery(query);
                AttendanceRuleListEventByClazzRequest request = new AttendanceRuleListEventByClazzRequest(param);
                request.setPermissionId("");
                logger.info("入参：" + request);
                AttendanceRuleListEventByClazzResult result = seewoClient.invoke(request);
                logger.info("出参：" + result);
                List<String> eventIds = new ArrayList<>();
                // Rule ids are collected only when the result is non-null, its code equals
                // "000000" and its data is non-null. Otherwise eventIds stays empty and this class
                // adds nothing.
                if (result != null && result.getResponseBody().getCode().equals("000000") && result.getResponseBody().getData() != null) {
                    List<AttendanceRuleListEventByClazzResult.DataItem> eventItems = result.getResponseBody().getData();
                    for (AttendanceRuleListEventByClazzResult.DataItem eventItem : eventItems) {
                        // Each rule id is passed as the eventId of the records query below.
                        eventIds.add(eventItem.getRuleId());
                    }
                }
                for (String eventId : eventIds) {
                    AttendanceServiceListAttendClassRecordsParam kParam = new AttendanceServiceListAttendClassRecordsParam();
                    AttendanceServiceListAttendClassRecordsParam.RequestBody kRequestBody = AttendanceServiceListAttendClassRecordsParam.RequestBody.builder().build();
                    kParam.setRequestBody(kRequestBody);
                    // One records request is sent per rule for the same class and date, with grade
                    // and attendType both fixed at 1.
                    AttendanceServiceListAttendClassRecordsParam.Query kQuery = AttendanceServiceListAttendClassRecordsParam.Query.builder()
                            .eventId(eventId)
                            .attendDate(TimeExchange.getDate())
                            .appId(seewoConfig.getAppId())
                            .grade(1)
                            .classUid(data.getClassUid())
                            .schoolUid(seewoConfig.getSchoolId())
                            .attendType(1)
                            .build();
                    kRequestBody.setQuery(kQuery);
                    kParam.setRequestBody(kRequestBody);
                    AttendanceServiceListAttendClassRecordsRequest kRequest = new AttendanceServiceListAttendClassRecordsRequest(kParam);
                    logger.info("入参：" + kRequest);
                    AttendanceServiceListAttendClassRecordsResult kResult = seewoClient.invoke(kRequest);
                    logger.info("出参：" + kResult);
                    // The same result checks guard the records response; a failed or empty
                    // response skips this event.
                    if (kResult != null && kResult.getResponseBody().getCode().equals("000000") && kResult.getResponseBody().getData() != null) {
                        String userUid = "";
                        List<AttendanceServiceListAttendClassRecordsResult.RecordsItem> items =
                                kResult.getResponseBody().getData().getRecords();
                        // Without any local students no record can be matched, so the records are
                        // ignored.
                        if (students != null && students.size() > 0) {
                            for (AttendanceServiceListAttendClassRecordsResult.RecordsItem item : items) {
                                // A record belongs to the first local student whose xwStudentUid
                                // equals the record's userUid. Records with no such student are
                                // dropped.
                                Optional<SmartUser> student = students.stream().filter(e -> item.getUserUid().equals(e.getXwStudentUid())).findFirst();
                                if (student != null && student.isPresent()) {
                                    // Treated as a duplicate when a stored row has the same user
                                    // id, the same class id (the student's schoolClass) and the
                                    // same attendance time.
                                    Optional<SmartAttendance> existData = attendanceList.stream().filter
                                            (e -> e.getUserId().equals(student.get().getId()) &&
                                                    e.getClassId().equals(student.get().getSchoolClass()) &&
                                                    e.getAttendTime().equals(TimeExchange.StringToDate
                                                            (TimeExchange.getDate() + " " + item.getAttendTime(), "yyyy-MM-dd HH:mm:ss"))).findFirst();
                                    if (existData != null && existData.isPresent()) {
                                        continue;
                                    }
                                    SmartAttendance attendance = new SmartAttendance();
                                    attendance.setUserId(student.get().getId());
                                    attendance.setUserUid(item.getUserUid());
                                    attendance.setClassId(student.get().getSchoolClass());
                                    // The class uid comes from the records response, not from the
                                    // SmartClass being looped over.
                                    attendance.setClassUid(kResult.getResponseBody().getData().getClassUid());
                                    attendance.setXwUserName(item.getUserName());
                                    attendance.setXwStudentCode(item.getStudentCode());
                                    attendance.setAttendTime(TimeExchange.StringToDate
                                            (TimeExchange.getDate() + " " + item.getAttendTime(), "yyyy-MM-dd HH:mm:ss"));
                                    // The record's status is copied as Seewo reports it.
                                    attendance.setStatus(item.getStatus());
                                    attendances.add(attendance);
                                }
                            }
                        }
                    }
                }
            }
            // The batch save is skipped when nothing new was found, so a quiet day writes nothing.
            if (attendances.size() > 0) {
                smartAttendanceService.saveBatch(attendances);
            }
        }
    }
}
