/*
 * Runs the visitor endpoints under /api/smartVisitor/: adding, editing, paging and deleting visit
 * records, parent and third-party appointments, approval with its side effects, and gate scans
 * through turnOnTheDevice. Approval leads to a Seewo note, a parking reservation, or a Baisheng
 * visitor push followed by an SMS, depending on the visit. The helpers user, visit and
 * onlineDevice save rows straight through the services, with random digits for names, phones and
 * numbers; visit takes millisecond offsets from now for start and deadline. Checks on
 * Baisheng.VISITORS and on online devices compare sizes before and after a call, measuring the
 * change rather than the absolute size.
 */
package com.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seewo.open.sdk.SeewoPlatform;
import com.template.common.utils.TimeExchange;
import com.template.model.enumModel.eDuties;
import com.template.model.pojo.SmartAuthorGroup;
import com.template.model.pojo.SmartDevice;
import com.template.model.pojo.SmartQrcode;
import com.template.model.pojo.SmartUser;
import com.template.model.pojo.SmartVisitor;
import com.template.services.SmartAuthorGroupService;
import com.template.services.SmartDeviceService;
import com.template.services.SmartQrcodeService;
import com.template.services.SmartUserService;
import com.template.services.SmartVisitorService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import stubs.Baisheng;
import stubs.Parking;
import stubs.Sms;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VisitorTest extends BaseTest {
    private static final String API = "/api/smartVisitor/";
    private static final String NOTE_PATH = "/home-school-service/send-note-to-kid";
    /**
     * Unseeded shared generator behind digits and the random ids, so values differ from run to
     * run.
     */
    private static final Random RANDOM = new Random();
    /**
     * Milliseconds in one hour; all offsets passed to visit are multiples of it.
     */
    private static final long HOUR = 3600000L;

    @Autowired
    private SmartUserService users;
    @Autowired
    private SmartVisitorService visitors;
    @Autowired
    private SmartDeviceService devices;
    @Autowired
    private SmartQrcodeService qrcodes;
    @Autowired
    private SmartAuthorGroupService groups;

    /**
     * Returns n random decimal digits, leading zeros included, so digits(4) may give "0381".
     */
    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    /**
     * Saves a user with a random name, an 18-character id card ("4401" plus 14 digits), a phone
     * and a card number; schoolClass and duties are stored as passed, null included.
     */
    private SmartUser user(int identityId, Integer schoolClass, Integer duties) {
        SmartUser u = new SmartUser();
        u.setName("用户" + digits(4));
        u.setIdentityId(identityId);
        u.setIdCard("4401" + digits(14));
        u.setPhone("139" + digits(8));
        u.setCardNo("S" + digits(8));
        u.setSexId(1);
        u.setSchoolClass(schoolClass);
        u.setDuties(duties);
        u.setIsCancel(0);
        users.save(u);
        return u;
    }

    /**
     * statu and visitorType are stored as given, and fromNow and toNow are millisecond offsets, so
     * (-HOUR, HOUR) makes a visit that began an hour ago and ends in an hour. With a null user the
     * row gets no userId and a random name and phone.
     */
    private SmartVisitor visit(SmartUser u, int statu, int visitorType, long fromNow, long toNow, String carNum) {
        SmartVisitor v = new SmartVisitor();
        v.setUserId(u == null ? null : u.getId());
        v.setUserName(u == null ? "访客" + digits(4) : u.getName());
        v.setUserPhone(u == null ? "137" + digits(8) : u.getPhone());
        v.setStatu(statu);
        v.setVisitorType(visitorType);
        v.setVisitorTime(new Date(System.currentTimeMillis() + fromNow));
        v.setVisitorDeadline(new Date(System.currentTimeMillis() + toNow));
        v.setCarNum(carNum);
        visitors.save(v);
        return v;
    }

    /**
     * Saves a gate device with a random number; its entrance value is read back as accessState in
     * turnOnTheDeviceVisitorCode.
     */
    private SmartDevice onlineDevice() {
        SmartDevice d = new SmartDevice();
        d.setName("东门");
        d.setNum("DEV" + digits(8));
        d.setEntrance(1);
        d.setStatus(1);
        devices.save(d);
        return d;
    }

    private static String tomorrow(String hm) {
        // Formats the date 24 hours ahead plus hm and ":00", so "09:00" becomes "<date> 09:00:00",
        // the format DateToString produces without a pattern.
        return TimeExchange.DateToString(new Date(System.currentTimeMillis() + 24 * HOUR), "yyyy-MM-dd") + " " + hm + ":00";
    }

    /**
     * Adds a visitor, finds it by its random name and deletes it; a body without userName is then
     * refused.
     */
    @Test
    void insertSmartVisitor() throws Exception {
        String name = "访客" + digits(6);
        Map<String, Object> body = new HashMap<>();
        body.put("userName", name);
        body.put("userPhone", "13700000000");
        body.put("visitReason", "送材料");
        assertEquals("添加成功", data(postJson(API + "insertSmartVisitor", body)));
        SmartVisitor added = visitors.getOne(new QueryWrapper<SmartVisitor>().eq("user_name", name));
        assertEquals("删除成功", data(getParams(API + "deleteSmartVisitorById", "id", "" + added.getId())));

        body.remove("userName");
        assertEquals("访客姓名不能为空", postJson(API + "insertSmartVisitor", body).getString("message"));
    }

    @Test
    void updateSmartVisitorById() throws Exception {
        // The same saved object, with one field changed, is posted back as the update body.
        SmartVisitor v = visit(null, 1, 2, HOUR, 2 * HOUR, null);
        v.setVisitReason("改期");
        assertEquals("修改成功", data(postJson(API + "updateSmartVisitorById", v)));
        assertEquals("改期", visitors.getSmartById(v.getId()).getVisitReason());
    }

    @Test
    void queryPageSmartVisitor() throws Exception {
        visit(null, 1, 2, HOUR, 2 * HOUR, null);
        visit(null, 1, 2, HOUR, 2 * HOUR, null);
        // totalCount counts every visitor in the table, while pageCount 2 caps the list; the two
        // visits added guarantee it is full.
        JSONObject page = (JSONObject) data(getParams(API + "queryPageSmartVisitor", "currentPage", "1", "pageCount", "2"));
        assertEquals(visitors.count(), page.getIntValue("totalCount"));
        assertEquals(2, page.getJSONArray("list").size());
    }

    @Test
    void deleteSmartVisitorById() throws Exception {
        SmartVisitor pending = visit(null, 1, 2, HOUR, 2 * HOUR, null);
        SmartVisitor approved = visit(null, 3, 2, HOUR, 2 * HOUR, null);
        // A pending visit (statu 1) may be deleted, but an approved one (statu 3) is refused.
        assertEquals("删除成功", data(getParams(API + "deleteSmartVisitorById", "id", "" + pending.getId())));
        assertNull(visitors.getSmartById(pending.getId()));
        assertEquals("无法删除已审核通过的访客数据",
                getParams(API + "deleteSmartVisitorById", "id", "" + approved.getId()).getString("message"));
    }

    @Test
    void parentsAppointment() throws Exception {
        SmartUser parent = user(1, null, null);
        SmartUser kid1 = user(2, 1, null);
        SmartUser kid2 = user(2, 1, null);
        Map<String, Object> body = new HashMap<>();
        body.put("userId", parent.getId());
        body.put("visitorTime", tomorrow("09:00"));
        body.put("peerNum", 1);
        body.put("visitReason", "家长会");
        // Each listed student gets its own visitor row, so two students give two rows for one
        // parent.
        body.put("students", List.of(Map.of("id", kid1.getId(), "cardNo", kid1.getCardNo(), "name", kid1.getName()),
                Map.of("id", kid2.getId(), "cardNo", kid2.getCardNo(), "name", kid2.getName())));
        assertEquals("预约成功，等待审批通过", data(postJson(API + "parentsAppointment", body)));

        List<SmartVisitor> rows = visitors.list(new QueryWrapper<SmartVisitor>().eq("user_id", parent.getId()).orderByAsc("id"));
        assertEquals(2, rows.size());
        // Rows ordered by id follow the order of the students list, so the second row's respondent
        // is kid2.
        assertEquals(kid2.getId(), rows.get(1).getRespondent());
        assertEquals(parent.getIdCard(), rows.get(0).getUserNumber());
        // From a 09:00 start the stored deadline is 13:00 the same day, four hours later.
        assertEquals(tomorrow("13:00"), TimeExchange.DateToString(rows.get(0).getVisitorDeadline()));
        assertEquals(1, rows.get(0).getStatu());
        assertEquals(1, rows.get(0).getVisitorType());

        // A start at 08:00 overlaps the 09:00 booking above, so it is refused.
        body.put("visitorTime", tomorrow("08:00"));
        assertEquals("该时间段已预约，请勿重复预约！", postJson(API + "parentsAppointment", body).getString("message"));
    }

    @Test
    void otherAppointment() throws Exception {
        SmartUser booker = user(3, null, null);
        Map<String, Object> body = new HashMap<>();
        body.put("userId", booker.getId());
        body.put("userName", "王五");
        body.put("userPhone", "13600000000");
        body.put("userCard", "4401" + digits(14));
        body.put("carNum", "粤A12345");
        body.put("visitorTime", tomorrow("14:00"));
        body.put("respondentName", "李老师");
        assertEquals("预约成功，等待审批通过", data(postJson(API + "otherAppointment", body)));

        SmartVisitor row = visitors.getOne(new QueryWrapper<SmartVisitor>().eq("user_id", booker.getId()));
        assertEquals(2, row.getVisitorType());
        assertEquals("粤A12345", row.getCarNum());
        // A third-party booking ends at 23:59:59 of the visit day rather than after a fixed span.
        assertEquals(tomorrow("14:00").substring(0, 10) + " 23:59:59", TimeExchange.DateToString(row.getVisitorDeadline()));
    }

    @Test
    void appointmentPageRecord() throws Exception {
        SmartUser booker = user(1, null, null);
        SmartVisitor pending = visit(booker, 1, 1, 2 * HOUR, 3 * HOUR, null);
        visit(booker, 3, 1, 2 * HOUR, 3 * HOUR, null);
        // Of the three bookings only the first is both at statu 1 and inside the next 24 hours, so
        // the page holds just that one.
        visit(booker, 1, 1, 30 * 24 * HOUR, 31 * 24 * HOUR, null);
        String from = TimeExchange.DateToString(new Date());
        String to = TimeExchange.DateToString(new Date(System.currentTimeMillis() + 24 * HOUR));

        JSONObject page = (JSONObject) data(getParams(API + "appointmentPageRecord", "currentPage", "1", "pageCount", "10",
                "userId", "" + booker.getId(), "type", "1", "keyWord", booker.getName(),
                "visitorStartTime", from, "visitorEndTime", to));
        JSONArray list = page.getJSONArray("list");
        assertEquals(1, list.size());
        assertEquals(pending.getId(), list.getJSONObject(0).getInteger("id"));
    }

    @Test
    void visitingAgencys() throws Exception {
        // A random class number from 100000 to 999999 keeps other tests' users out of this class.
        int schoolClass = 100000 + RANDOM.nextInt(900000);
        SmartUser classTeacher = user(3, schoolClass, eDuties.ClassTeacher.getValue());
        SmartUser kid = user(2, schoolClass, null);
        SmartVisitor parentVisit = visit(user(1, null, null), 1, 1, HOUR, 2 * HOUR, null);
        parentVisit.setRespondent(kid.getId());
        visitors.updateById(parentVisit);
        // A visitorType 2 visit with no respondent must not reach the class teacher's list.
        visit(null, 1, 2, HOUR, 2 * HOUR, null);

        JSONObject page = (JSONObject) data(getParams(API + "visitingAgencys", "currentPage", "1", "pageCount", "10",
                "userId", "" + classTeacher.getId(), "type", "1"));
        // The class teacher sees only the visit whose respondent is a student in their class.
        assertEquals(1, page.getIntValue("totalCount"));
        assertEquals(parentVisit.getId(), page.getJSONArray("list").getJSONObject(0).getInteger("id"));

        SmartUser guard = user(3, null, null);
        SmartAuthorGroup group = new SmartAuthorGroup();
        // The group id is set explicitly, so a random one avoids clashes with existing groups.
        group.setId(RANDOM.nextInt(Integer.MAX_VALUE));
        group.setName("门卫");
        group.setUserId("" + guard.getId());
        group.setApplyId("3,7");
        group.setDeleted(0);
        groups.save(group);
        page = (JSONObject) data(getParams(API + "visitingAgencys", "currentPage", "1", "pageCount", "100",
                "userId", "" + guard.getId(), "type", "1"));
        // A member of this group sees every visit with statu 1 and visitorType 2, counted straight
        // from the table.
        assertEquals(visitors.count(new QueryWrapper<SmartVisitor>().eq("statu", 1).eq("visitor_type", 2)), page.getIntValue("totalCount"));
    }

    @Test
    void examineRecordRefuse() throws Exception {
        SmartVisitor v = visit(null, 1, 2, HOUR, 2 * HOUR, null);
        // Type 2 refuses the visit, setting statu 2; any further examine call on it is refused.
        assertEquals("审核成功", data(getParams(API + "examineRecord", "id", "" + v.getId(), "type", "2")));
        assertEquals(2, visitors.getSmartById(v.getId()).getStatu());
        assertEquals("该记录已被操作过，请勿重复操作",
                getParams(API + "examineRecord", "id", "" + v.getId(), "type", "1").getString("message"));
    }

    @Test
    void examineRecordAgreeParent() throws Exception {
        SmartUser kid = user(2, 1, null);
        SmartVisitor v = visit(user(1, null, null), 1, 1, HOUR, 2 * HOUR, null);
        v.setRespondentName(kid.getName());
        // With the respondent's name and card number set, approval sends a Seewo note to that
        // student, with the visitor's phone as sender.
        v.setResponcode(kid.getCardNo());
        visitors.updateById(v);
        assertEquals("审核成功", data(getParams(API + "examineRecord", "id", "" + v.getId(), "type", "1")));
        assertEquals(3, visitors.getSmartById(v.getId()).getStatu());
        List<JSONObject> notes = SeewoPlatform.requests(NOTE_PATH);
        JSONObject query = notes.get(notes.size() - 1).getJSONObject("requestBody").getJSONObject("query");
        assertEquals(kid.getCardNo(), query.getString("studentCode"));
        assertEquals(v.getUserPhone(), query.getString("senderPhone"));
        assertTrue(query.getString("content").startsWith(kid.getName() + "你的家长将于"));
    }

    @Test
    void examineRecordAgreeCar() throws Exception {
        SmartVisitor v = visit(null, 1, 2, HOUR, 2 * HOUR, "粤B" + digits(5));
        assertEquals("审核成功", data(getParams(API + "examineRecord", "id", "" + v.getId(), "type", "1")));
        // A visit with a car number books a parking reservation on approval, and the reservation's
        // order number is stored as bsOrderNo.
        JSONObject reservation = JSON.parseObject(Parking.RESERVATIONS.get(Parking.RESERVATIONS.size() - 1));
        assertEquals(v.getCarNum(), reservation.getString("carNo"));
        SmartVisitor saved = visitors.getSmartById(v.getId());
        assertEquals(reservation.getString("reOrderNo"), saved.getBsOrderNo());
        assertEquals(3, saved.getStatu());
    }

    @Test
    void examineRecordAgreeVisitor() throws Exception {
        onlineDevice();
        // Counts are taken after the device is saved, giving the baseline for the push below.
        int online = devices.queryOnLineDevice().size();
        int synced = Baisheng.VISITORS.size();
        SmartVisitor v = visit(user(3, null, null), 1, 2, HOUR, 2 * HOUR, null);
        assertEquals("审核成功", data(getParams(API + "examineRecord", "id", "" + v.getId(), "type", "1")));

        SmartVisitor saved = visitors.getSmartById(v.getId());
        // One Baisheng visitor per online device, and deviceNum lists the same number of entries
        // separated by commas.
        assertEquals(online, Baisheng.VISITORS.size() - synced);
        assertEquals(online, saved.getDeviceNum().split(",").length);
        // The six-digit visitor code goes out by SMS to the visitor's phone with the +86 prefix.
        assertTrue(saved.getVisitorCode().matches("\\d{6}"));
        JSONObject sms = JSON.parseObject(Sms.MESSAGES.get(Sms.MESSAGES.size() - 1));
        assertEquals("+86" + v.getUserPhone(), sms.getString("phone"));
        assertEquals(saved.getVisitorCode(), sms.getJSONObject("params").getString("code"));
    }

    @Test
    void testVisitorDevice() throws Exception {
        onlineDevice();
        int online = devices.queryOnLineDevice().size();
        int synced = Baisheng.VISITORS.size();
        SmartUser u = user(3, null, null);
        // Pushes the user as a visitor to each online device, carrying the id card.
        assertEquals("操作成功", data(getParams(API + "testVisitorDevice", "id", "" + u.getId())));
        assertEquals(online, Baisheng.VISITORS.size() - synced);
        List<Map<String, String>> pushed = new ArrayList<>(Baisheng.VISITORS.values());
        assertEquals(u.getIdCard(), pushed.get(pushed.size() - 1).get("visitor_idcard"));
    }

    /**
     * The qrCode JSON is serialised into data, which is serialised again into the body's data
     * string; type 1 carries a user id, type 2 a visit id.
     */
    private JSONObject scan(SmartDevice device, Integer id, int type, long timestamp) throws Exception {
        JSONObject qr = new JSONObject();
        qr.put("id", id);
        qr.put("type", type);
        qr.put("timestamp", timestamp);
        JSONObject data = new JSONObject();
        data.put("qrCode", qr.toJSONString());
        Map<String, Object> body = new HashMap<>();
        body.put("actionName", "qrCodePush");
        body.put("data", data.toJSONString());
        body.put("deviceno", device.getNum());
        body.put("version", "1.0");
        return postJson(API + "turnOnTheDevice", body);
    }

    private long scans(Integer userId) {
        // Counts scan log rows for a user, showing whether a scan was recorded.
        return qrcodes.count(new QueryWrapper<SmartQrcode>().eq("user_id", userId));
    }

    @Test
    void turnOnTheDeviceIdentityCode() throws Exception {
        SmartDevice gate = onlineDevice();
        long now = System.currentTimeMillis();
        SmartUser parent = user(1, null, null);
        assertEquals("无访客数据，家长无法通行", scan(gate, parent.getId(), 1, now).getString("message"));
        // An approved visit covering now lets the parent through; the log row points at the visit
        // by dataId.
        SmartVisitor v = visit(parent, 3, 1, -HOUR, HOUR, null);
        JSONObject pass = scan(gate, parent.getId(), 1, now);
        assertEquals(1, pass.getIntValue("resultcode"));
        assertEquals(v.getId(), qrcodes.getOne(new QueryWrapper<SmartQrcode>().eq("user_id", parent.getId())).getDataId());

        SmartUser kid = user(2, 1, null);
        assertEquals("学生无法使用身份码通行", scan(gate, kid.getId(), 1, now).getString("message"));
        SmartUser teacher = user(3, null, null);
        assertEquals(1, scan(gate, teacher.getId(), 1, now).getIntValue("resultcode"));
        // A timestamp two minutes old is refused as expired and adds no log row, so the teacher's
        // count stays at 1.
        assertEquals("身份码已过期", scan(gate, teacher.getId(), 1, now - 2 * 60000).getString("message"));
        assertEquals(1, scans(parent.getId()));
        assertEquals(0, scans(kid.getId()));
        assertEquals(1, scans(teacher.getId()));
    }

    @Test
    void turnOnTheDeviceVisitorCode() throws Exception {
        SmartDevice gate = onlineDevice();
        SmartUser booker = user(3, null, null);
        SmartVisitor v = visit(booker, 3, 2, -HOUR, HOUR, null);
        JSONObject pass = scan(gate, v.getId(), 2, System.currentTimeMillis());
        assertEquals(1, pass.getIntValue("resultcode"));
        SmartQrcode logged = qrcodes.getOne(new QueryWrapper<SmartQrcode>().eq("user_id", booker.getId()));
        assertEquals(v.getId(), logged.getDataId());
        assertEquals(gate.getEntrance(), logged.getAccessState());

        visitors.removeById(v.getId());
        // Once the visit row is removed, the same code gets resultcode 2.
        assertEquals(2, scan(gate, v.getId(), 2, System.currentTimeMillis()).getIntValue("resultcode"));
    }

    @Test
    void turnOnTheDeviceRefusesVisitorCodesNotApprovedOrOutOfTime() throws Exception {
        SmartDevice gate = onlineDevice();
        SmartUser booker = user(3, null, null);
        for (SmartVisitor v : List.of(visit(booker, 1, 2, -HOUR, HOUR, null), visit(booker, 2, 2, -HOUR, HOUR, null),
                visit(booker, 3, 2, -2 * HOUR, -HOUR, null), visit(booker, 3, 2, HOUR, 2 * HOUR, null))) {
            assertEquals("无访客数据，访客无法通行", scan(gate, v.getId(), 2, System.currentTimeMillis()).getString("message"));
        }
        assertEquals(0, scans(booker.getId()));
    }

    @Test
    void visitorPushedToTheGateKeepsANameWithQuotes() throws Exception {
        onlineDevice();
        SmartUser u = user(3, null, null);
        u.setName("王\"小五\"");
        // A name containing double quotes must arrive at Baisheng unchanged.
        users.updateById(u);
        assertEquals("操作成功", data(getParams(API + "testVisitorDevice", "id", "" + u.getId())));
        List<Map<String, String>> pushed = new ArrayList<>(Baisheng.VISITORS.values());
        assertEquals(u.getName(), pushed.get(pushed.size() - 1).get("visitor_name"));
        assertEquals(u.getIdCard(), pushed.get(pushed.size() - 1).get("visitor_idcard"));
    }

    @Test
    void visitorByBlankCodeIsNone() {
        // These visits have no visitor code, so lookups by null or empty code must not match them.
        visit(null, 3, 2, HOUR, 2 * HOUR, null);
        visit(null, 3, 2, HOUR, 2 * HOUR, null);
        assertNull(visitors.querySmartVisitorByCode(null));
        assertNull(visitors.querySmartVisitorByCode(""));
    }
}
