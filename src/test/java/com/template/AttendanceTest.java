/*
 * Runs the attendance endpoints and the nightly class sync against the database, checking what
 * each one stores or reports. The platform, Baisheng and DingTalk stubs are primed with canned
 * answers before each call. Rows are then read back through the services or a JdbcTemplate. Unique
 * prefixes built from System.nanoTime keep each test's rows apart. Two tests first empty
 * smart_attendance so their counts see only their own rows. The sync test switches the shared
 * ScheduleConfig flag and restores it in a finally block.
 */
package com.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.seewo.open.sdk.SeewoPlatform;
import com.template.common.utils.TimeExchange;
import com.template.config.ScheduleConfig;
import com.template.controller.ScheduleController;
import com.template.model.pojo.AttColumns;
import com.template.model.pojo.SmartAttendance;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartSemester;
import com.template.model.pojo.SmartUser;
import com.template.services.AttColumnsService;
import com.template.services.SmartAttendanceService;
import com.template.services.SmartClassService;
import com.template.services.SmartGradeService;
import com.template.services.SmartSemesterService;
import com.template.services.SmartUserService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import stubs.Baisheng;
import stubs.DingTalk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AttendanceTest extends BaseTest {
    private static final String LEAVES = "/seewo-yunban-api/personal-leave/list-school-period-records";
    private static final String EVENTS = "/seewo-yunban-api/attendance-rule/list-event-by-clazz";
    private static final String RECORDS = "/seewo-yunban-api/attendance-service/list-attend-class-records";
    /**
     * One day in milliseconds; because the last factor is long, products such as 62 * DAY are
     * computed in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Autowired
    private SmartAttendanceService attendanceService;
    @Autowired
    private SmartUserService userService;
    @Autowired
    private SmartClassService classService;
    @Autowired
    private SmartGradeService gradeService;
    @Autowired
    private SmartSemesterService semesterService;
    @Autowired
    private AttColumnsService attColumnsService;
    @Autowired
    private ScheduleController scheduleController;
    @Autowired
    private ScheduleConfig scheduleConfig;
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Saves the user at once, so callers can read the generated id right after this returns; the
     * nanoTime suffix keeps names unique across runs.
     */
    private SmartUser user(int identity, String xwUid, Integer classId) {
        SmartUser user = new SmartUser();
        user.setName("考勤" + System.nanoTime());
        user.setIdentityId(identity);
        user.setXwStudentUid(xwUid);
        user.setSchoolClass(classId);
        user.setIsCancel(0);
        userService.save(user);
        return user;
    }

    /**
     * Callers set either attendTime or startTime; the leave-like rows with status 6 carry only
     * startTime.
     */
    private SmartAttendance row(Integer userId, int status, Date attendTime, Date startTime) {
        SmartAttendance row = new SmartAttendance();
        row.setUserId(userId);
        row.setStatus(status);
        row.setAttendTime(attendTime);
        row.setStartTime(startTime);
        attendanceService.save(row);
        return row;
    }

    /**
     * All three times fall on the given day, so the day string alone decides whether a leave
     * counts as today's; leaveStatus is the other filter under test.
     */
    private static Map<String, Object> leave(String uid, String userUid, int leaveStatus, String day) {
        Map<String, Object> leave = new HashMap<>();
        leave.put("uid", uid);
        leave.put("userUid", userUid);
        leave.put("userName", "学生");
        leave.put("reason", "病假");
        leave.put("startTime", day + " 08:00:00");
        leave.put("endTime", day + " 17:00:00");
        leave.put("createTime", day + " 07:00:00");
        leave.put("leaveStatus", leaveStatus);
        leave.put("applyUserUid", "parent");
        leave.put("applyUserName", "家长");
        leave.put("applyUserPhone", "13800000000");
        return leave;
    }

    @Test
    void queryLeaveRecordsStoresTodaysPassedLeavesOnce() throws Exception {
        // The leave uids and the student's xwUid all start with n, so the prefix query on xwuid
        // below finds only this test's rows.
        String n = "lv" + System.nanoTime();
        SmartUser student = user(2, n, 7);
        List<Object> leaves = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            leaves.add(leave(n + "-" + i, n, 3, TimeExchange.getDate()));
        }
        // The pending entry (status 1) and the entry dated years back must both be skipped; only
        // the 21 passed leaves for today should be stored.
        leaves.add(leave(n + "-pending", n, 1, TimeExchange.getDate()));
        leaves.add(leave(n + "-old", n, 3, "2020-01-01"));
        // Makes the leave-list path answer with these 23 entries on each call that follows.
        SeewoPlatform.hold(LEAVES, leaves);

        // Called twice: still finding exactly 21 rows afterwards shows the second run adds no
        // copies.
        assertEquals("200", getParams("/api/smartAttendance/queryLeaveRecords").getString("code"));
        assertEquals("200", getParams("/api/smartAttendance/queryLeaveRecords").getString("code"));
        List<SmartAttendance> stored = attendanceService.list(new QueryWrapper<SmartAttendance>().likeRight("xwuid", n));
        assertEquals(21, stored.size());
        // Class 7 and the user id come from the student saved above, which ties each stored leave
        // to the student by uid.
        assertTrue(stored.stream().allMatch(a -> a.getStatus() == 6 && student.getId().equals(a.getUserId()) && a.getClassId() == 7));
    }

    @Test
    void askForLeaveReturnsTheBaishengBillAndRefusesNonStudents() throws Exception {
        // The grade and class get unique Baisheng numbers that the leave bill must carry over.
        SmartGrade grade = new SmartGrade();
        grade.setBsGradeNo("g" + System.nanoTime());
        gradeService.save(grade);
        SmartClass clazz = new SmartClass();
        clazz.setBsClassNo("c" + System.nanoTime());
        classService.save(clazz);
        SmartUser student = user(2, null, clazz.getId());
        student.setBsStudentNo("bs" + System.nanoTime());
        student.setGrade(grade.getId().toString());
        userService.updateById(student);
        Map<String, String> bsStudent = new HashMap<>();
        bsStudent.put("student_no", student.getBsStudentNo());
        // Registers the student with the Baisheng stub under its student number so the bill can be
        // built from it.
        Baisheng.STUDENTS.put(student.getBsStudentNo(), bsStudent);
        Map<String, Object> body = new HashMap<>();
        body.put("id", student.getId());
        body.put("startTime", "2024-05-06 08:00:00");
        body.put("endTime", "2024-05-06 17:00:00");

        // With no reason in the body, the bill content is expected to be the fixed default text.
        JSONObject ok = postJson("/api/smartAttendance/askForLeave", body);
        assertEquals("200", ok.getString("code"));
        String billNo = ok.getString("data");
        assertEquals(student.getBsStudentNo(), Baisheng.LEAVE_BILLS.get(billNo).get("student_no"));
        assertEquals(grade.getBsGradeNo(), Baisheng.LEAVE_BILLS.get(billNo).get("grade_no"));
        assertEquals(clazz.getBsClassNo(), Baisheng.LEAVE_BILLS.get(billNo).get("classtab_no"));
        assertEquals("学生请假", Baisheng.LEAVE_BILLS.get(billNo).get("leavebill_content"));
        // A reason with embedded double quotes must reach the bill unchanged, end date included.
        body.put("reason", "发烧\"38度\"");
        billNo = postJson("/api/smartAttendance/askForLeave", body).getString("data");
        assertEquals("发烧\"38度\"", Baisheng.LEAVE_BILLS.get(billNo).get("leavebill_content"));
        assertEquals("2024-05-06 17:00:00", Baisheng.LEAVE_BILLS.get(billNo).get("leavebill_enddate"));

        // A user with identity 3 is expected to be refused with the not-a-student message.
        body.put("id", user(3, null, null).getId());
        assertEquals("当前用户身份不是学生，无法请假！", postJson("/api/smartAttendance/askForLeave", body).getString("message"));
    }

    @Test
    void queryAttendanceListGivesThisMonthsSharePerStatus() throws Exception {
        // Emptying the table makes the shares depend only on the five rows below.
        jdbc.update("DELETE FROM smart_attendance");
        Date now = new Date();
        row(1, 0, now, null);
        row(1, 0, now, null);
        row(1, 1, now, null);
        row(1, 6, null, now);
        // Sixty-two days back lies outside this month. That leaves four rows: two status 0 give
        // 2/4 = 50.0, one status 1 gives 25.0, and the status 6 row (dated by startTime) gives
        // 25.0. No status 3 row exists, so that share is 0.0.
        row(1, 1, new Date(now.getTime() - 62 * DAY), null);

        JSONArray shares = (JSONArray) data(getParams("/api/smartAttendance/queryAttendanceList"));
        Map<String, Double> byName = new HashMap<>();
        shares.forEach(s -> byName.put(((JSONObject) s).getString("name"), ((JSONObject) s).getDouble("proportion")));
        assertEquals(50.0, byName.get("准时"));
        assertEquals(25.0, byName.get("迟到"));
        assertEquals(25.0, byName.get("请假"));
        assertEquals(0.0, byName.get("未打卡"));
        // Five names come back, though only four are checked here.
        assertEquals(5, byName.size());
    }

    @Test
    void historicalAttendanceCountsPerStatusForSemesterMonthAndWeek() throws Exception {
        jdbc.update("DELETE FROM smart_attendance");
        // Removes any semester covering today, so the one saved below is the only current
        // semester.
        jdbc.update("DELETE FROM smart_semester WHERE start_time <= NOW() AND end_time >= NOW()");
        Date now = new Date();
        SmartSemester semester = new SmartSemester();
        semester.setName("考勤学期");
        semester.setStartTime(new Date(now.getTime() - 60 * DAY));
        semester.setEndTime(new Date(now.getTime() + 60 * DAY));
        semesterService.save(semester);
        // User 5: on time one day ago, on leave two days ago, late ten days ago, status 3 forty
        // days ago. User 6's row must never be counted.
        row(5, 0, new Date(now.getTime() - DAY), null);
        row(5, 6, null, new Date(now.getTime() - 2 * DAY));
        row(5, 1, new Date(now.getTime() - 10 * DAY), null);
        row(5, 3, new Date(now.getTime() - 40 * DAY), null);
        row(6, 3, new Date(now.getTime() - DAY), null);

        // dateTime 3 is the week window. Only the one- and two-day-old rows fall in it, and no
        // clockOut value is returned.
        JSONObject week = (JSONObject) data(getParams("/api/smartAttendance/historicalAttendance", "userId", "5", "dateTime", "3"));
        assertEquals(1, week.getIntValue("punctuality"));
        assertEquals(1, week.getIntValue("askForLeave"));
        assertEquals(0, week.getIntValue("beLate"));
        assertEquals(0, week.getIntValue("notClockingIn"));
        assertNull(week.get("clockOut"));
        // In the month window the ten-day-old late row counts, but the forty-day-old status 3 row
        // does not.
        JSONObject month = (JSONObject) data(getParams("/api/smartAttendance/historicalAttendance", "userId", "5", "dateTime", "2"));
        assertEquals(1, month.getIntValue("beLate"));
        assertEquals(0, month.getIntValue("notClockingIn"));
        // The term window is the semester, sixty days either side of now, so the forty-day-old
        // status 3 row counts here.
        JSONObject term = (JSONObject) data(getParams("/api/smartAttendance/historicalAttendance", "userId", "5", "dateTime", "1"));
        assertEquals(1, term.getIntValue("notClockingIn"));
    }

    @Test
    void insertPageUpdateAndDeleteAttendance() throws Exception {
        String name = "张" + System.nanoTime();
        Map<String, Object> body = new HashMap<>();
        body.put("userId", 9);
        body.put("status", 1);
        body.put("xwUserName", name);
        body.put("attendTime", "2024-05-06 08:10:00");
        assertEquals("200", postJson("/api/smartAttendance/insertSmartAttendance", body).getString("code"));

        // The unique name makes the page hold exactly this row, which gives the id used for the
        // update and delete.
        JSONObject page = (JSONObject) data(getParams("/api/smartAttendance/queryPageSmartAttendance",
                "currentPage", "1", "pageCount", "10", "name", name));
        assertEquals(1, page.getIntValue("totalCount"));
        Integer id = page.getJSONArray("list").getJSONObject(0).getInteger("id");
        body.put("id", id);
        body.put("status", 0);
        assertEquals("200", postJson("/api/smartAttendance/updateSmartAttendanceById", body).getString("code"));
        assertEquals(0, attendanceService.getById(id).getStatus());
        assertEquals("200", getParams("/api/smartAttendance/deleteSmartAttendanceById", "id", id.toString()).getString("code"));
        assertNull(attendanceService.getById(id));
    }

    @Test
    void nightlySyncStoresEachClassRecordOnceAndOnlyWhenOpen() throws Exception {
        String n = "cls" + System.nanoTime();
        SmartClass clazz = new SmartClass();
        clazz.setName(n);
        clazz.setClassUid(n);
        classService.save(clazz);
        // Two students carry platform uids. The third has none and so can never match a record.
        SmartUser s1 = user(2, n + "-s1", clazz.getId());
        user(2, n + "-s2", clazz.getId());
        user(2, null, clazz.getId());
        // Two events belong to this class; the third belongs to another class.
        SeewoPlatform.hold(EVENTS, Arrays.asList(event(n, n + "-in"), event(n, n + "-out"), event("other", n + "-x")));
        // Expected in the table: s1 in, s1 out and s2 in. The stranger uid matches no user, and
        // the last record hangs on the other class's event.
        SeewoPlatform.hold(RECORDS, Arrays.asList(record(n, n + "-in", n + "-s1", "07:50:00", 0),
                record(n, n + "-out", n + "-s1", "17:30:00", 7), record(n, n + "-in", n + "-s2", "08:10:00", 1),
                record(n, n + "-in", "stranger", "08:00:00", 0), record(n, n + "-x", n + "-s2", "09:00:00", 3)));
        // Calls autoDispatch on the object behind any Spring proxy, so advice around the
        // controller does not run.
        ScheduleController target = AopTestUtils.getUltimateTargetObject(scheduleController);
        QueryWrapper<SmartAttendance> ofClass = new QueryWrapper<SmartAttendance>().eq("class_uid", n);
        // ScheduleConfig is a shared bean, so its flag is saved and put back in finally to keep
        // other tests unaffected.
        String open = scheduleConfig.getIsOpen();
        try {
            // With the flag at "0", the sync must store nothing for the class.
            scheduleConfig.setIsOpen("0");
            target.autoDispatch();
            assertEquals(0, attendanceService.count(ofClass));
            scheduleConfig.setIsOpen("1");
            target.autoDispatch();
            // Run twice with the flag open: three rows afterwards shows records are stored once.
            target.autoDispatch();
        } finally {
            scheduleConfig.setIsOpen(open);
        }
        List<SmartAttendance> stored = attendanceService.list(ofClass.orderByAsc("attend_time"));
        assertEquals(3, stored.size());
        assertEquals(s1.getId(), stored.get(0).getUserId());
        // The stored attend time joins the record's attendDate (today) with its time of day.
        assertEquals(TimeExchange.getDate() + " 07:50:00", TimeExchange.DateToString(stored.get(0).getAttendTime()));
        // Sorted by attend time the statuses read 0, 1, 7, the same order as 07:50, 08:10 and
        // 17:30.
        assertEquals(Arrays.asList(0, 1, 7), Arrays.asList(stored.get(0).getStatus(), stored.get(1).getStatus(), stored.get(2).getStatus()));
    }

    @Test
    void nightlySyncGoesOnPastAnEventAnsweredWithoutData() throws Exception {
        String n = "cls" + System.nanoTime();
        SmartClass clazz = new SmartClass();
        clazz.setClassUid(n);
        classService.save(clazz);
        user(2, n + "-s1", clazz.getId());
        SeewoPlatform.hold(EVENTS, Arrays.asList(event(n, n + "-in"), event(n, n + "-out")));
        SeewoPlatform.hold(RECORDS, Arrays.asList(record(n, n + "-out", n + "-s1", "17:30:00", 7)));
        // One of the two record calls comes back without data. The sync must still store the
        // single out record, so that answer cannot end the loop over events.
        SeewoPlatform.fail(RECORDS, "000000", "success");
        AopTestUtils.<ScheduleController>getUltimateTargetObject(scheduleController).autoDispatch();
        assertEquals(1, attendanceService.count(new QueryWrapper<SmartAttendance>().eq("class_uid", n)));
    }

    private static Map<String, Object> event(String classUid, String ruleId) {
        Map<String, Object> event = new HashMap<>();
        event.put("classUid", classUid);
        event.put("ruleId", ruleId);
        return event;
    }

    /**
     * attendDate is always today, so the stored times match the current day that the sync works
     * on.
     */
    private static Map<String, Object> record(String classUid, String eventId, String userUid, String time, int status) {
        Map<String, Object> record = new HashMap<>();
        record.put("classUid", classUid);
        record.put("eventId", eventId);
        record.put("attendDate", TimeExchange.getDate());
        record.put("userUid", userUid);
        record.put("userName", "学生" + userUid);
        record.put("studentCode", "code-" + userUid);
        record.put("attendTime", time);
        record.put("status", status);
        return record;
    }

    @Test
    void dingTalkReportOfTheRangeIsStoredAndPaged() throws Exception {
        String u = "ding" + System.nanoTime();
        // Three values fall inside the requested month. The fourth is dated the day before
        // startDate and must be left out.
        DingTalk.hold(u, "2023-03-01", "出勤天数", "1");
        DingTalk.hold(u, "2023-03-02", "出勤天数", "1");
        DingTalk.hold(u, "2023-03-01", "迟到次数", "2");
        DingTalk.hold(u, "2023-02-28", "出勤天数", "1");

        // Fetched twice with page size 2: the total stays 3 and the table holds 3 rows, so the
        // report is stored once and paged from what is stored.
        for (int i = 0; i < 2; i++) {
            JSONObject page = (JSONObject) data(getParams("/api/DingTalk/UpdateAttReport",
                    "pageNum", "1", "pageSize", "2", "startDate", "2023-03-01", "endDate", "2023-03-31"));
            assertEquals(3, page.getIntValue("totalCount"));
            assertEquals(2, page.getJSONArray("list").size());
        }
        List<AttColumns> rows = attColumnsService.list(new QueryWrapper<AttColumns>().eq("user_id", u).orderByAsc("work_date", "column_id"));
        assertEquals(3, rows.size());
        // Sorted by date then column, the second row is the late count on the first day, with
        // value "2".
        assertEquals("迟到次数", rows.get(1).getColumnName());
        assertEquals("2", rows.get(1).getColumnValue());
    }
}
