/*
 * Tests the dashboard statistics endpoints and the face-record track endpoints. Each test inserts
 * rows directly with JdbcTemplate, then reads the endpoints through MockMvc. Endpoints that count
 * the whole database are checked by the difference between readings taken before and after the
 * inserts, because other tests leave rows behind. Endpoints that can be filtered are checked with
 * names, cards or dates made unique per run. `call` asserts code "200" and unwraps data, and `tj`
 * turns name/num rows into a map. `delta` subtracts two such maps, and `insert` returns the new
 * row's id.
 */
package com.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * 驾驶舱统计与人脸轨迹: 统计全库数据的接口按本测试加入的数据前后之差核对
 */
class DashboardTest extends BaseTest {
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * The whole response is used as the assertion message, so a failing code shows the server's
     * answer.
     */
    private Object call(String url, String... params) throws Exception {
        JSONObject result = getParams(url, params);
        assertEquals("200", result.getString("code"), result.toJSONString());
        return data(result);
    }

    /** 统计行 name -> num */
    private Map<String, Double> tj(Object rows) {
        Map<String, Double> map = new HashMap<>();
        for (Object row : (JSONArray) rows) {
            map.put(((JSONObject) row).getString("name"), ((JSONObject) row).getDoubleValue("num"));
        }
        return map;
    }

    /**
     * A name missing from a map counts as 0, so a bar that appears only after the inserts yields
     * its full value: absent before, 2 after, delta 2.
     */
    private static double delta(Map<String, Double> after, Map<String, Double> before, String name) {
        return after.getOrDefault(name, 0d) - before.getOrDefault(name, 0d);
    }

    private int insert(String sql, Object... args) {
        jdbc.update(sql, args);
        // The table name is taken as the third space-separated word: "INSERT INTO smart_user (..."
        // gives smart_user. SQL must therefore start "INSERT INTO table " with single spaces.
        // MAX(id) is taken to be the row just inserted.
        return jdbc.queryForObject("SELECT MAX(id) FROM " + sql.split(" ")[2], Integer.class);
    }

    /**
     * The card number is made unique with nanoTime. schoolClass may be null for users without a
     * class.
     */
    private int user(String name, int identityId, Integer schoolClass, int isCancel) {
        return insert("INSERT INTO smart_user (name, card_no, identity_id, school_class, is_cancel) VALUES (?,?,?,?,?)",
                name, "C" + System.nanoTime(), identityId, schoolClass, isCancel);
    }

    private int grade() {
        return insert("INSERT INTO smart_grade (name, deleted) VALUES (?, 0)", "年级" + System.nanoTime());
    }

    @Test
    void getClassTjCountsActiveStudentsPerClass() throws Exception {
        String name = "班" + System.nanoTime();
        int cls = insert("INSERT INTO smart_class (grade_id, name, deleted) VALUES (?, ?, 0)", grade(), name);
        user("学生A", 2, cls, 0);
        user("学生B", 2, cls, 0);
        // A cancelled student and a user with identity 1 are added to the same class; the
        // assertion below expects only the two active identity-2 users to count.
        user("注销学生", 2, cls, 1);
        user("家长", 1, cls, 0);
        assertEquals(2.0, tj(call("/api/driver/getClassTj")).get(name));
    }

    @Test
    void getVisitorTjCountsPassesInAndOutForTheLastSevenDays() throws Exception {
        // Index 6 is the last of the seven days, which is today, as the date check below confirms.
        Map<String, Double> before = tj(((JSONObject) ((JSONArray) call("/api/driver/getVisitorTj")).get(6)).get("tjs"));
        // Each pair is {access_state, is_success}. The assertions expect the two successful
        // state-1 scans to add 2 to "进" and the successful state-2 scan to add 1 to "出". The
        // unsuccessful scan adds nothing.
        for (int[] scan : new int[][]{{1, 1}, {1, 1}, {2, 1}, {1, 0}}) {
            jdbc.update("INSERT INTO smart_qrcode (access_state, is_success, create_time) VALUES (?, ?, NOW())", scan[0], scan[1]);
        }
        JSONArray days = (JSONArray) call("/api/driver/getVisitorTj");
        assertEquals(7, days.size());
        assertEquals(LocalDate.now().toString(), days.getJSONObject(6).getString("dataTime"));
        Map<String, Double> after = tj(days.getJSONObject(6).get("tjs"));
        assertEquals(2.0, delta(after, before, "进"));
        assertEquals(1.0, delta(after, before, "出"));
    }

    @Test
    void queryPageSmartWarningPagesByDateNewestFirst() throws Exception {
        // Removes 1999 rows left by earlier runs, so the total counts only the three rows inserted
        // here.
        jdbc.update("DELETE FROM smart_warning WHERE date_time LIKE '1999-%'");
        for (String day : new String[]{"01", "02", "03"}) {
            jdbc.update("INSERT INTO smart_warning (date_time, statu, location, type) VALUES (?, 0, ?, '倒地')",
                    "1999-01-" + day + "T08:00:00.000+08:00", "点位" + day);
        }
        // The range 01-02 to 01-03 covers two of the three rows. With a page size of 1, only the
        // newest, "点位03", is listed.
        JSONObject page = (JSONObject) call("/api/driver/queryPageSmartWarning", "pageNum", "1", "pageSize", "1",
                "startDate", "1999-01-02", "endDate", "1999-01-03");
        assertEquals(2, page.getIntValue("totalCount"));
        assertEquals(List.of("点位03"), page.getJSONArray("list").stream()
                .map(w -> ((JSONObject) w).getString("location")).collect(Collectors.toList()));
    }

    /** 表 meter 的一次读数, 用量 use, 时间 when(SQL) */
    private void reading(int meter, int type, double use, String when) {
        // `when` is spliced in as SQL text, so callers pass expressions such as NOW(). meter_power
        // holds the use and meter_power_record holds 500 plus it.
        jdbc.update("INSERT INTO smart_meter_detail (meter_id, meter_type, meter_power_record, meter_power, create_time, deleted)"
                + " VALUES (?, ?, ?, ?, " + when + ", 0)", meter, type, 500 + use, use);
    }

    @Test
    void getEnergyTjAndAvgGiveThisMonthsUseAndDailyAverage() throws Exception {
        Map<String, Double> before = tj(call("/api/driver/getEnergyTj"));
        reading(0, 0, 1.5, "NOW()");
        reading(0, 1, 2.25, "NOW()");
        // A reading from 40 days ago is always in an earlier month, so it must not add to this
        // month's total.
        reading(0, 1, 100, "NOW() - INTERVAL 40 DAY");
        Map<String, Double> after = tj(call("/api/driver/getEnergyTj"));
        // Type 0 is counted under "水" and type 1 under "电".
        assertEquals(1.5, delta(after, before, "水"), 1e-9);
        assertEquals(2.25, delta(after, before, "电"), 1e-9);
        // The day of the month is the number of days elapsed so far. For example, 45 on the 10th
        // gives a daily average of 4.5.
        double days = LocalDate.now().getDayOfMonth();
        Map<String, Double> avg = tj(call("/api/driver/getEnergyTjAvg"));
        // The average is checked against the whole month's total, not the delta, rounded to two
        // places: 10 / 3 = 3.333… gives round(333.3) / 100 = 3.33.
        assertEquals(Math.round(after.get("电") / days * 100) / 100.0, avg.get("电"), 1e-9);
    }

    @Test
    void getEnergyMonthGivesEachDaysElectricity() throws Exception {
        String today = LocalDate.now().toString();
        // The month is sent as a bare number without a leading zero, for example "3".
        String month = String.valueOf(LocalDate.now().getMonthValue());
        Map<String, Double> before = tj(call("/api/driver/getEnergyMonth", "month", month));
        reading(0, 1, 4, "NOW()");
        // A water reading (type 0) on the same day must not change the electricity series, so the
        // delta for today stays 4.
        reading(0, 0, 9, "NOW()");
        assertEquals(4.0, delta(tj(call("/api/driver/getEnergyMonth", "month", month)), before, today), 1e-9);
    }

    @Test
    void getDeviceTGivesTotalAndOnlineDevices() throws Exception {
        JSONObject before = (JSONObject) call("/api/driver/getDeviceT");
        // One device with status 1 and one with status 0: the total rises by 2 and the online
        // count by 1.
        jdbc.update("INSERT INTO smart_device (name, num, entrance, status) VALUES ('东门进', ?, 1, 1)", "D" + System.nanoTime());
        jdbc.update("INSERT INTO smart_device (name, num, entrance, status) VALUES ('东门出', ?, 2, 0)", "D" + System.nanoTime());
        JSONObject after = (JSONObject) call("/api/driver/getDeviceT");
        assertEquals(2.0, delta(tj(after.get("total")), tj(before.get("total")), "设备总数"));
        assertEquals(1.0, delta(tj(after.get("online")), tj(before.get("online")), "在线设备"));
    }

    @Test
    void getMeterPageListsReadingsNewestFirst() throws Exception {
        String build = "楼" + System.nanoTime();
        // A build name made unique per run checks that the meter's building is joined into each
        // reading.
        int meter = insert("INSERT INTO smart_meter (meter_no, meter_type, build, deleted) VALUES (?, 1, ?, 0)", "M" + System.nanoTime(), build);
        reading(meter, 1, 3.456, "NOW()");
        reading(meter, 1, 7.891, "NOW()");
        // Page size 2, newest first, returns the two readings just inserted. Their nums are
        // rounded to two places: 7.891 becomes 7.89 and 3.456 becomes 3.46.
        JSONObject page = (JSONObject) call("/api/driver/getMeterPage", "pageNum", "1", "pageSize", "2", "meterType", "1");
        JSONArray list = page.getJSONArray("list");
        assertEquals(List.of(7.89, 3.46), list.stream().map(m -> ((JSONObject) m).getDouble("num")).collect(Collectors.toList()));
        assertEquals(build, list.getJSONObject(0).getString("build"));
        assertEquals(String.valueOf(meter), list.getJSONObject(0).getString("meterId"));
    }

    @Test
    void getUserCompCountsUsersPerIdentity() throws Exception {
        Map<String, Double> before = tj(call("/api/driver/getUserComp"));
        // The cancelled teacher is added so the test can check that it is not counted: the "教师"
        // delta is 2, not 3.
        user("家长", 1, null, 0);
        user("教师A", 3, null, 0);
        user("教师B", 3, null, 0);
        user("注销教师", 3, null, 1);
        Map<String, Double> after = tj(call("/api/driver/getUserComp"));
        assertEquals(1.0, delta(after, before, "家长"));
        assertEquals(2.0, delta(after, before, "教师"));
    }

    @Test
    void getUserPageFiltersByKeywordAndIdentity() throws Exception {
        String key = "页" + System.nanoTime();
        int dept = insert("INSERT INTO smart_department (name, deleted) VALUES ('教务处', 0)");
        // Inserted directly because `user` takes no department. This row is the one expected to
        // carry departmentName.
        jdbc.update("INSERT INTO smart_user (name, card_no, identity_id, department_id, is_cancel) VALUES (?, ?, 3, ?, 0)",
                key + "甲", "C" + System.nanoTime(), dept);
        user(key + "乙", 3, null, 0);
        // An identity-2 user with the same keyword is excluded by status 3, leaving a total of 2.
        user(key + "丙", 2, null, 0);
        JSONObject page = (JSONObject) call("/api/driver/getUserPage", "pageNum", "1", "pageSize", "1", "keyword", key, "status", "3");
        assertEquals(2, page.getIntValue("total"));
        assertEquals(key + "甲", page.getJSONArray("list").getJSONObject(0).getString("name"));
        assertEquals("教务处", page.getJSONArray("list").getJSONObject(0).getString("departmentName"));
    }

    /** 一个班的教师、考试 exam 的成绩 scores 与另一个班的一个成绩(70); 返回教师 id */
    private int exam(String exam, String teacherCard, double... scores) {
        // The loop runs scores.length + 1 times. The extra round puts one student in the other
        // class with a score of 70. With scores 95, 85, 59, that gives three rows in the teacher's
        // class and one row of 70 in the other class, all under one exam type.
        int grade = grade();
        int cls = insert("INSERT INTO smart_class (grade_id, name, deleted) VALUES (?, '考试班', 0)", grade);
        int teacher = insert("INSERT INTO smart_user (name, card_no, identity_id, school_class, is_cancel) VALUES ('教师', ?, 3, ?, 0)", teacherCard, cls);
        int type = insert("INSERT INTO smart_examtype (name, grade_id) VALUES (?, ?)", exam, grade);
        int other = insert("INSERT INTO smart_class (grade_id, name, deleted) VALUES (?, '另一班', 0)", grade);
        for (int i = 0; i <= scores.length; i++) {
            int cl = i < scores.length ? cls : other;
            String card = "S" + System.nanoTime();
            int student = insert("INSERT INTO smart_user (name, card_no, identity_id, school_class, is_cancel) VALUES ('学生', ?, 2, ?, 0)", card, cl);
            jdbc.update("INSERT INTO smart_score (semester, semester_id, grade, grade_id, school_class, school_class_id, card_no, user_id, name,"
                    + " subject_id, exam_type, score) VALUES ('2024春', 1, '年级', ?, '班', ?, ?, ?, '学生', 1, ?, ?)",
                    grade, cl, card, student, type, i < scores.length ? scores[i] : 70);
        }
        return teacher;
    }

    @Test
    void getScorePerGivesScoreBandsOfAnExamOptionallyForATeachersClass() throws Exception {
        String name = "期中" + System.nanoTime();
        String card = "T" + System.nanoTime();
        exam(name, card, 95, 85, 59);
        // Without a teacher, all four rows count, one in each band. With the teacher's card as
        // updateUser, only that teacher's class counts, so the 70 in the other class drops out and
        // "及格" disappears.
        assertEquals(Map.of("优秀", 1.0, "良好", 1.0, "及格", 1.0, "不及格", 1.0), tj(call("/api/driver/getScorePer", "examName", name)));
        assertEquals(Map.of("优秀", 1.0, "良好", 1.0, "不及格", 1.0), tj(call("/api/driver/getScorePer", "examName", name, "updateUser", card)));
    }

    @Test
    void getExamNameListsExamsWithTheirStudents() throws Exception {
        String name = "期末" + System.nanoTime();
        exam(name, "T" + System.nanoTime(), 90, 80);
        // 3 counts both classes: the two given scores plus the other class's 70.
        assertEquals(3.0, tj(call("/api/driver/getExamName")).get(name));
    }

    @Test
    void getTeacherExamGivesTheLatestExamOfTheTeachersClass() throws Exception {
        String name = "月考" + System.nanoTime();
        int teacher = exam(name, "T" + System.nanoTime(), 90, 80);
        JSONObject tj = (JSONObject) call("/api/driver/getTeacherExam", "teacherId", String.valueOf(teacher));
        assertEquals(name, tj.getString("name"));
        // num counts only the teacher's class, 2 students. teacherId 0 matches no teacher, and
        // data comes back null.
        assertEquals(2, tj.getIntValue("num"));
        assertNull(call("/api/driver/getTeacherExam", "teacherId", "0"));
    }

    /** 学生的人脸记录: 今天两条、3 天前、40 天前各一条 */
    private int faces() {
        // The four times are inserted out of order, so the endpoints' ordering is what puts them
        // in sequence. The location is unique per student.
        int student = user("学生", 2, null, 0);
        LocalDate today = LocalDate.now();
        for (String time : new String[]{today + "T10:00:00.000+08:00", today.minusDays(40) + "T09:00:00.000+08:00",
                today + "T07:30:00.000+08:00", today.minusDays(3) + "T12:00:00.000+08:00"}) {
            jdbc.update("INSERT INTO smart_face_discern (user_id, name, location, type, date_time) VALUES (?, '学生', ?, '人脸比对', ?)",
                    student, "门" + student, time);
        }
        return student;
    }

    private static List<String> times(Object rows) {
        // The first 16 characters, "yyyy-MM-ddTHH:mm", drop seconds and zone; this assumes
        // dateTime comes back in that ISO layout.
        return ((JSONArray) rows).stream().map(r -> ((JSONObject) r).getString("dateTime").substring(0, 16)).collect(Collectors.toList());
    }

    @Test
    void trackGivesAStudentsRecordsInOrderForThePeriod() throws Exception {
        String id = String.valueOf(faces());
        LocalDate today = LocalDate.now();
        // Type 1 gives today's two records in ascending order; type 0 returns all four.
        assertEquals(List.of(today + "T07:30", today + "T10:00"), times(call("/api/smartFaceDiscern/track", "studentId", id, "type", "1")));
        assertEquals(4, times(call("/api/smartFaceDiscern/track", "studentId", id, "type", "0")).size());
    }

    @Test
    void lastSevenDaysTrackGivesTheLastWeeksRecordsInOrder() throws Exception {
        String id = String.valueOf(faces());
        LocalDate today = LocalDate.now();
        // The record from 40 days ago falls outside the seven days; the one from 3 days ago comes
        // first.
        assertEquals(List.of(today.minusDays(3) + "T12:00", today + "T07:30", today + "T10:00"),
                times(call("/api/smartFaceDiscern/lastSevenDaysTrack", "studentId", id)));
    }

    @Test
    void accessGivesTodaysPassesNewestFirst() throws Exception {
        int student = faces();
        LocalDate today = LocalDate.now();
        // Filters by userId, because other tests also add face records for today.
        List<String> mine = ((JSONArray) call("/api/smartFaceDiscern/access")).stream().map(r -> (JSONObject) r)
                .filter(r -> r.getIntValue("userId") == student).map(r -> r.getString("dateTime").substring(0, 16))
                .collect(Collectors.toList());
        assertEquals(List.of(today + "T10:00", today + "T07:30"), mine);
    }
}
