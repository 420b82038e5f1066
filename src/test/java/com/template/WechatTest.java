/*
 * Integration tests for the scan-login, SMS-binding, mini-program, phone-book, meter-billing and
 * big-screen statistics endpoints under one controller path, driven through the MockMvc and JSON
 * helpers inherited from BaseTest. The sign-in tests follow the full redirect chain: the login
 * endpoint sends the browser to a QR page on the configured WeChat host, scan() opens that page
 * over real HTTP as a given WeChat user, and then replays the callback it is redirected to back
 * into MockMvc. Rows are seeded through the services and JdbcTemplate, with SEQ keeping names,
 * card numbers, phones and meter numbers distinct from existing data. Aggregate endpoints are
 * checked by before/after differences rather than absolute values, because the database may
 * already hold other rows.
 */
package com.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.template.common.utils.AesUtils;
import com.template.common.utils.JWTUtil;
import com.template.config.WechatConfig;
import com.template.model.pojo.SmartAuthority;
import com.template.model.pojo.SmartClass;
import com.template.model.pojo.SmartGrade;
import com.template.model.pojo.SmartMeter;
import com.template.model.pojo.SmartMeterDetail;
import com.template.model.pojo.SmartUser;
import com.template.model.pojo.SmsCode;
import com.template.services.SmartAuthorityService;
import com.template.services.SmartClassService;
import com.template.services.SmartGradeService;
import com.template.services.SmartMeterDetailService;
import com.template.services.SmartMeterService;
import com.template.services.SmartUserService;
import com.template.services.SmsCodeService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import stubs.Sms;
import stubs.Wechat;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Each test creates its own users, meters and codes instead of cleaning up, so assertions only
 * look at rows these tests created or at changes in totals.
 */
class WechatTest extends BaseTest {
    /**
     * Route prefix shared by every endpoint tested here; the helpers append the endpoint name to
     * it.
     */
    private static final String W = "/api/wechatScanLogin/";
    /**
     * Front-end base that every expected redirect (login message page or home page) is built from.
     */
    private static final String PORTAL = "https://www.portal-host.example/smartManage/#/";
    /**
     * Seeded from the clock so separate runs start at different values. For example, millis ending
     * in 1234567 gives a start of 12345670.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 10000000L * 10);

    @Autowired
    private SmartUserService smartUserService;
    @Autowired
    private SmartAuthorityService smartAuthorityService;
    @Autowired
    private SmsCodeService smsCodeService;
    @Autowired
    private SmartGradeService smartGradeService;
    @Autowired
    private SmartClassService smartClassService;
    @Autowired
    private SmartMeterService smartMeterService;
    @Autowired
    private SmartMeterDetailService smartMeterDetailService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private WechatConfig wechatConfig;
    /**
     * Mini-program app id; bound mini-program openids are computed from it, while scan-login
     * openids use the config app id.
     */
    @Value("${appidx}")
    private String appidx;

    // ---------- helpers ----------

    private SmartUser user(int identityId, Integer schoolClass, String affiliate) {
        SmartUser user = new SmartUser();
        // Name and card number share one SEQ value, and the phone takes the next one. From
        // 12345670 this gives name suffix 12345671, card WX12345671 and phone 13912345672.
        user.setName("微信" + SEQ.incrementAndGet());
        user.setCardNo("WX" + SEQ.get());
        // Keeps only the low eight digits, so the phone is always 11 digits starting with 139.
        user.setPhone("139" + String.format("%08d", SEQ.incrementAndGet() % 100000000L));
        user.setIdentityId(identityId);
        user.setSchoolClass(schoolClass);
        user.setAffiliate(affiliate);
        user.setDeleted(0);
        user.setIsCancel(0);
        smartUserService.save(user);
        return user;
    }

    /**
     * Identity 3 plus an authority row is the combination the scan-login and bind tests need to
     * reach the home page.
     */
    private SmartUser teacherWithRights() {
        SmartUser user = user(3, null, null);
        SmartAuthority authority = new SmartAuthority();
        authority.setUserId(user.getId());
        authority.setDeleted(0);
        smartAuthorityService.save(authority);
        return user;
    }

    /**
     * Writes a live, unverified code straight into the table, bypassing the send endpoint and its
     * rate check.
     */
    private String smsCode(SmartUser user) {
        SmsCode sms = new SmsCode();
        sms.setId(SEQ.incrementAndGet());
        sms.setPhoneNumber(user.getPhone());
        // 100000 plus a remainder below 900000 always yields six digits in 100000..999999. That is
        // why the six-character "000000" and the seven-character "999999x" used below can never
        // match.
        sms.setCode(String.valueOf(100000 + SEQ.get() % 900000));
        // Valid for five minutes (300000 ms) from creation.
        sms.setExpirationTime(new Date(System.currentTimeMillis() + 300000));
        sms.setIsVerify("0");
        sms.setDeleted(0);
        smsCodeService.save(sms);
        return sms.getCode();
    }

    /**
     * Fails the test unless the response is a 3xx, then returns its Location target.
     */
    private String redirect(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andExpect(status().is3xxRedirection()).andReturn().getResponse().getRedirectedUrl();
    }

    /**
     * Builds the exact login-page URL the controller is expected to redirect to for a given
     * message, URL-encoded as UTF-8.
     */
    private static String login(String message) throws Exception {
        return PORTAL + "login?message=" + URLEncoder.encode(message, "UTF-8");
    }

    /** WeChat user {@code wxUser} scans the QR page: the request WeChat then sends to our callback */
    private static MockHttpServletRequestBuilder scan(String qrUrl, String wxUser) throws Exception {
        // Drops the fragment from the QR URL before appending the user, so the URL must contain
        // '#' (otherwise indexOf gives -1 and substring throws) and must already have a query
        // string.
        URL url = new URL(qrUrl.substring(0, qrUrl.indexOf('#')) + "&user=" + wxUser);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirects must not be followed, because the Location header is the callback request we
        // need to capture.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        URI callback = URI.create(connection.getHeaderField("Location"));
        MockHttpServletRequestBuilder request = get(callback.getPath());
        // Each query pair is decoded and re-added as a MockMvc parameter, so the controller sees
        // the same code and state the WeChat host issued.
        for (String pair : callback.getRawQuery().split("&")) {
            // The limit of 2 keeps any '=' inside a value; a pair with no '=' would have no second
            // element.
            String[] kv = pair.split("=", 2);
            request.param(kv[0], java.net.URLDecoder.decode(kv[1], "UTF-8"));
        }
        return request;
    }

    /** what wx.login() gives the mini-program of WeChat user {@code wxUser} */
    private String miniCode(String wxUser) throws Exception {
        // Fetches a fresh login code for this user from the configured API host and returns the
        // "code" field of its JSON reply. Tests call it again for every request that needs a code.
        String url = wechatConfig.getApi() + "stand-in/login?appid=" + appidx + "&user=" + wxUser;
        return JSON.parseObject(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8)).getString("code");
    }

    /**
     * Endpoint data may arrive either as a JSON string or as an already-parsed object; both are
     * returned as a JSONObject.
     */
    private static JSONObject object(Object data) {
        return data instanceof String ? JSON.parseObject((String) data) : (JSONObject) data;
    }

    /**
     * Plain GET with no extra headers; it returns the body even on failure, so callers can match
     * error text.
     */
    private String text(String path) throws Exception {
        return mvc.perform(get(W + path)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * The unique meter number lets later queries filter down to exactly this meter.
     */
    private SmartMeter meter(int type) {
        SmartMeter meter = new SmartMeter();
        meter.setMeterNo("M" + SEQ.incrementAndGet());
        meter.setMeterType(type);
        meter.setBuild("1栋");
        meter.setDeleted(0);
        smartMeterService.save(meter);
        return meter;
    }

    private void detail(SmartMeter meter, double power, LocalDateTime time) {
        SmartMeterDetail detail = new SmartMeterDetail();
        detail.setMeterId(meter.getId());
        detail.setMeterType(meter.getMeterType());
        detail.setMeterPower(power);
        // Power and cumulative record are both set to the same value, so aggregates over power
        // simply sum the values passed in.
        detail.setMeterPowerRecord(power);
        detail.setCreateTime(java.sql.Timestamp.valueOf(time));
        smartMeterDetailService.insertSmartMeterDetail(detail);
    }

    // ---------- WeChat sign-in ----------

    @Test
    void loginRedirectsToTheWechatQrPage() throws Exception {
        // The target must be the qrconnect page for the configured app id, carrying a state and
        // the wechat_redirect fragment.
        String url = redirect(get(W + "login"));
        assertTrue(url.startsWith(wechatConfig.getOpen() + "connect/qrconnect?appid=" + wechatConfig.getAppId() + "&redirect_uri="));
        assertTrue(url.contains("&state=") && url.endsWith("#wechat_redirect"));
    }

    @Test
    void callbackSignsInOnlyABoundUserWithAValidState() throws Exception {
        // A callback whose state was never issued to any session is rejected with the
        // illegal-entry message.
        assertEquals(login("请勿非法进入"), redirect(get(W + "callback").param("code", "c").param("state", "00FF")));
        String wxUser = "scan" + SEQ.incrementAndGet();
        MockHttpSession browser = new MockHttpSession();
        // State is tied to the browser session: a scan whose callback arrives in a different
        // session is rejected with the same message.
        assertEquals(login("请勿非法进入"), redirect(scan(redirect(get(W + "login").session(browser)), wxUser).session(new MockHttpSession())));
        // Correct session but an openid bound to no user leads to the please-bind message.
        assertEquals(login("请绑定信息"), redirect(scan(redirect(get(W + "login").session(browser)), wxUser).session(browser)));

        SmartUser user = teacherWithRights();
        // Binds the openid the WeChat host derives for this user and the config app id, so the
        // next scan resolves to this teacher.
        user.setOpenId(Wechat.openid(wechatConfig.getAppId(), wxUser));
        smartUserService.updateById(user);
        String home = redirect(scan(redirect(get(W + "login").session(browser)), wxUser).session(browser));
        assertTrue(home.startsWith(PORTAL + "wanzai/home?token="), home);
        // The token sits between "token=" (6 characters) and "&userhead=", and must pass JWT
        // verification.
        assertTrue(JWTUtil.verify(home.substring(home.indexOf("token=") + 6, home.indexOf("&userhead="))));
        // userhead starts 10 characters after "&userhead=" and AES-decrypts to the user id.
        assertEquals(String.valueOf(user.getId()), AesUtils.decrypt(home.substring(home.indexOf("&userhead=") + 10)));
    }

    @Test
    void sendMessageRefusesASecondCodeWhileOneIsLive() throws Exception {
        SmartUser user = user(3, null, null);
        // Only a first request for a phone with no live code succeeds.
        JSONObject first = getParams(W + "sendMessage", "phone", user.getPhone());
        assertEquals("发送成功", data(first));
        List<SmsCode> codes = smsCodeService.list(new QueryWrapper<SmsCode>().eq("phone_number", user.getPhone()));
        assertEquals(1, codes.size());
        assertEquals(6, codes.get(0).getCode().length());
        // The most recently recorded outgoing SMS must carry this phone and the stored code.
        JSONObject sms = JSON.parseObject(Sms.MESSAGES.get(Sms.MESSAGES.size() - 1));
        assertEquals(user.getPhone(), sms.getString("phone"));
        assertEquals(codes.get(0).getCode(), sms.getJSONObject("params").getString("code"));
        // While the stored code is still live, a second send is refused.
        assertEquals("操作频繁，请稍后再试", getParams(W + "sendMessage", "phone", user.getPhone()).getString("message"));
        // A phone belonging to no user is refused before any code is made.
        assertEquals("该手机无权限登录", getParams(W + "sendMessage", "phone", "10000000000").getString("message"));
    }

    @Test
    void bindcallbackBindsTheOpenidToThePhonesUser() throws Exception {
        SmartUser user = teacherWithRights();
        String wxUser = "bind" + SEQ.incrementAndGet();
        MockHttpSession browser = new MockHttpSession();
        // The SMS code is only judged once the scan callback arrives in the same session, so the
        // failure shows on the callback redirect.
        String qr = redirect(get(W + "bindUserMac").param("phone", user.getPhone()).param("messageCode", "999999x").session(browser));
        // "999999x" cannot equal any six-digit code, so binding fails with the expired-code
        // message.
        assertEquals(login("验证码已失效"), redirect(scan(qr, wxUser).session(browser)));

        String code = smsCode(user);
        qr = redirect(get(W + "bindUserMac").param("phone", user.getPhone()).param("messageCode", code).session(browser));
        assertTrue(redirect(scan(qr, wxUser).session(browser)).startsWith(PORTAL + "wanzai/home?token="));
        assertEquals(Wechat.openid(wechatConfig.getAppId(), wxUser), smartUserService.getById(user.getId()).getOpenId());
        // The same code used a second time fails even for a different WeChat user, which shows a
        // successful bind uses up the code.
        qr = redirect(get(W + "bindUserMac").param("phone", user.getPhone()).param("messageCode", code).session(browser));
        assertEquals(login("验证码已失效"), redirect(scan(qr, "other" + wxUser).session(browser)));
    }

    // ---------- mini-program ----------

    @Test
    void vertifySignsInABoundMiniProgramUser() throws Exception {
        String wxUser = "mini" + SEQ.incrementAndGet();
        // A valid code whose openid is bound to nobody gets the bind-first message.
        assertEquals("请绑定后再进入", getParams(W + "vertify", "code", miniCode(wxUser)).getString("message"));
        // A code the WeChat host does not recognise is reported as a code error.
        assertEquals("code异常", getParams(W + "vertify", "code", "used-or-unknown").getString("message"));

        SmartUser user = user(3, null, null);
        // Binding goes into the separate mini-program openid column, derived with the mini-program
        // app id.
        user.setXOpenId(Wechat.openid(appidx, wxUser));
        smartUserService.updateById(user);
        // A successful answer carries a JWT, a one-element user array and the encrypted user id.
        JSONObject answer = object(data(getParams(W + "vertify", "code", miniCode(wxUser))));
        assertTrue(JWTUtil.verify(answer.getString("token")));
        assertEquals(user.getId(), answer.getJSONArray("user").getJSONObject(0).getInteger("id"));
        assertEquals(String.valueOf(user.getId()), AesUtils.decrypt(answer.getString("userhead")));
    }

    @Test
    void vertifyMessageBindsTheMiniProgramOpenid() throws Exception {
        SmartUser user = user(3, null, null);
        String wxUser = "minibind" + SEQ.incrementAndGet();
        String code = smsCode(user);
        // "000000" is outside the 100000..999999 range of issued codes, so it fails with the
        // expired-code message.
        assertEquals("验证码已失效", getParams(W + "vertifyMessage", "phone", user.getPhone(),
                "code", "000000", "wxcode", miniCode(wxUser)).getString("message"));
        JSONObject answer = object(data(getParams(W + "vertifyMessage", "phone", user.getPhone(),
                "code", code, "wxcode", miniCode(wxUser))));
        assertEquals(user.getId(), answer.getJSONObject("user").getInteger("id"));
        assertEquals(Wechat.openid(appidx, wxUser), smartUserService.getById(user.getId()).getXOpenId());
        // After a successful bind, the same SMS code is rejected even with a fresh WeChat code.
        assertEquals("验证码已失效", getParams(W + "vertifyMessage", "phone", user.getPhone(),
                "code", code, "wxcode", miniCode(wxUser)).getString("message"));
    }

    @Test
    void queryPhoneBookListsTheCallersClassWithParents() throws Exception {
        SmartGrade grade = new SmartGrade();
        grade.setName("年级" + SEQ.incrementAndGet());
        grade.setDeleted(0);
        smartGradeService.save(grade);
        SmartClass[] classes = new SmartClass[2];
        for (int i = 0; i < 2; i++) {
            classes[i] = new SmartClass();
            classes[i].setGradeId(grade.getId());
            classes[i].setName("班" + i);
            classes[i].setDeleted(0);
            smartClassService.save(classes[i]);
        }
        // Identity 2 is the student role here: one student goes in the teacher's class and one in
        // the other class of the same grade.
        SmartUser student = user(2, classes[0].getId(), null);
        user(2, classes[1].getId(), null);
        // Parents are linked through affiliate, which holds the student id as text.
        SmartUser parent = user(1, null, String.valueOf(student.getId()));
        SmartUser teacher = user(3, classes[0].getId(), null);

        // The bare GET sends no token and is rejected, while getParams gets through.
        assertTrue(text("queryPhoneBook?id=" + teacher.getId()).contains("token无效"));
        JSONArray book = (JSONArray) data(getParams(W + "queryPhoneBook", "id", String.valueOf(teacher.getId())));
        JSONObject gradeBook = book.stream().map(JSONObject.class::cast)
                .filter(g -> grade.getName().equals(g.getString("gradeName"))).findFirst().orElseThrow();
        JSONArray classBooks = gradeBook.getJSONArray("classBookList");
        // Index 0 is taken to be the teacher's class (the one created first). It must list only
        // the student, not the teacher.
        JSONArray mine = classBooks.getJSONObject(0).getJSONArray("bookUserList");
        assertEquals(1, mine.size());
        assertEquals(student.getName(), mine.getJSONObject(0).getString("name"));
        assertEquals(parent.getId(), mine.getJSONObject(0).getJSONArray("userParents").getJSONObject(0).getInteger("id"));
        // The other class comes back empty even though it has a student, so only the caller's own
        // class is filled in.
        assertEquals(0, classBooks.getJSONObject(1).getJSONArray("bookUserList").size());
    }

    // ---------- meters ----------

    private void readsTwice(int type, String job) throws Exception {
        // The job reads every meter, so the fresh meter gets one detail row per run.
        SmartMeter meter = meter(type);
        assertEquals("插入完毕", text(job));
        assertEquals("插入完毕", text(job));
        List<SmartMeterDetail> details = smartMeterDetailService.list(new QueryWrapper<SmartMeterDetail>()
                .eq("meter_id", meter.getId()).orderByAsc("id"));
        assertEquals(2, details.size());
        assertEquals(type, details.get(1).getMeterType());
        // The first reading has nothing before it, so its power equals its cumulative record.
        assertEquals(details.get(0).getMeterPowerRecord(), details.get(0).getMeterPower(), 1e-9);
        assertTrue(details.get(1).getMeterPower() > 0);
        // Later power is the record difference. For example, records 10.0 then 12.5 give a second
        // power of 2.5.
        assertEquals(details.get(1).getMeterPowerRecord() - details.get(0).getMeterPowerRecord(), details.get(1).getMeterPower(), 1e-9);
    }

    @Test
    void insertElecMeterDetailStoresEachMetersUseSinceTheLastReading() throws Exception {
        readsTwice(1, "insertElecMeterDetail");
    }

    @Test
    void insertWatMeterDetailStoresEachMetersUseSinceTheLastReading() throws Exception {
        readsTwice(0, "insertWatMeterDetail");
    }

    private JSONObject bill(String job, String page, SmartMeter meter) throws Exception {
        // Running the job twice must still leave a single row for the meter (total of 1), so
        // re-runs do not duplicate bills.
        assertEquals("插入完毕", text(job));
        assertEquals("插入完毕", text(job));
        Map<String, Object> filter = new HashMap<>();
        filter.put("meterNo", meter.getMeterNo());
        JSONObject pageInfo = (JSONObject) data(postJson(W + page + "?currentPage=1&pageCount=10", filter));
        // The unique meter number filters the page down to just this meter.
        assertEquals(1, pageInfo.getIntValue("total"));
        return pageInfo.getJSONArray("list").getJSONObject(0);
    }

    @Test
    void insertMonthMeterTotalsTheMonthForTheMonthBill() throws Exception {
        SmartMeter meter = meter(0);
        detail(meter, 1.5, LocalDateTime.now());
        detail(meter, 2.25, LocalDateTime.now());
        // Both readings fall in the current month, so the month row sums to 1.5 + 2.25 = 3.75.
        JSONObject row = bill("insertMonthMeter", "getMeterMonthPage", meter);
        assertEquals(YearMonth.now().toString(), row.getString("statDate"));
        assertEquals(3.75, row.getDoubleValue("num"), 1e-9);
    }

    @Test
    void insertDayMeterTotalsTheDayForTheDayBill() throws Exception {
        SmartMeter meter = meter(1);
        detail(meter, 4.5, LocalDateTime.now());
        // Yesterday's 9.0 must be left out; only today's 4.5 counts toward today's row.
        detail(meter, 9.0, LocalDateTime.now().minusDays(1));
        JSONObject row = bill("insertDayMeter", "getMeterDayPage", meter);
        assertEquals(LocalDate.now().toString(), row.getString("statDate"));
        assertEquals(4.5, row.getDoubleValue("num"), 1e-9);
    }

    // ---------- big screen ----------

    private void yesterdayAndMonth(int type, String job) throws Exception {
        // Earlier data makes absolute values unknown, so only the increase after two new readings
        // is checked.
        JSONObject before = (JSONObject) data(getParams(W + job));
        SmartMeter meter = meter(type);
        detail(meter, 1.25, LocalDateTime.now());
        detail(meter, 2.5, LocalDateTime.now().minusDays(1));
        JSONObject after = (JSONObject) data(getParams(W + job));
        assertEquals(2.5, after.getDoubleValue("yesterdayNum") - before.getDoubleValue("yesterdayNum"), 1e-6);
        // Month total is today's 1.25 plus yesterday's 2.5 = 3.75. On the first of the month
        // yesterday falls in the previous month, so only 1.25 is added.
        double month = LocalDate.now().getDayOfMonth() == 1 ? 1.25 : 3.75;
        assertEquals(month, after.getDoubleValue("monthNum") - before.getDoubleValue("monthNum"), 1e-6);
    }

    @Test
    void getWaterTjSumsYesterdayAndThisMonth() throws Exception {
        yesterdayAndMonth(0, "getWaterTj");
    }

    @Test
    void getElcTjSumsYesterdayAndThisMonth() throws Exception {
        yesterdayAndMonth(1, "getElcTj");
    }

    private void lastFourMonths(int type, String job) throws Exception {
        // The last of the four entries is the current month; its value before the new reading is
        // the baseline.
        double before = ((JSONArray) data(getParams(W + job))).getJSONObject(3).getDoubleValue("num");
        detail(meter(type), 6.5, LocalDateTime.now());
        JSONArray months = (JSONArray) data(getParams(W + job));
        assertEquals(4, months.size());
        // Months run oldest first, from three months back up to the current month.
        assertEquals(YearMonth.now().minusMonths(3).toString(), months.getJSONObject(0).getString("month"));
        assertEquals(YearMonth.now().toString(), months.getJSONObject(3).getString("month"));
        assertEquals(6.5, months.getJSONObject(3).getDoubleValue("num") - before, 1e-6);
    }

    @Test
    void getMonWaterListsTheLastFourMonths() throws Exception {
        lastFourMonths(0, "getMonWater");
    }

    @Test
    void getMonElcListsTheLastFourMonths() throws Exception {
        lastFourMonths(1, "getMonElc");
    }

    private void attend(SmartUser student, int... statuses) {
        for (int status : statuses) {
            // Rows are written directly with the database clock, so they count as today's
            // attendance.
            jdbc.update("INSERT INTO smart_attendance (user_id, status, attend_time) VALUES (?, ?, NOW())", student.getId(), status);
        }
    }

    private int count(JSONArray tj, String name) {
        // Adds up num over every entry with the given name; an absent name counts as 0.
        return tj.stream().map(JSONObject.class::cast).filter(e -> name.equals(e.getString("name")))
                .mapToInt(e -> e.getIntValue("num")).sum();
    }

    @Test
    void getUserIdTjCountsTodaysStudentsPerStatus() throws Exception {
        // Counts are compared as differences against this snapshot.
        JSONArray before = (JSONArray) data(getParams(W + "getUserIdTj"));
        attend(user(2, null, null), 1);
        // One student with status 1 and one with statuses 0 and 7 together add exactly one to each
        // of the three named counts.
        attend(user(2, null, null), 0, 7);
        JSONArray after = (JSONArray) data(getParams(W + "getUserIdTj"));
        assertEquals(1, count(after, "迟到") - count(before, "迟到"));
        assertEquals(1, count(after, "准时") - count(before, "准时"));
        assertEquals(1, count(after, "签退") - count(before, "签退"));
    }

    @Test
    void getUserIdTjtGivesTodaysRatesOverAllStudents() throws Exception {
        // Students are counted as undeleted users with identity 2, the same set used as the rate
        // denominator.
        String students = "SELECT COUNT(*) FROM smart_user WHERE deleted = 0 AND identity_id = 2";
        int total = jdbc.queryForObject(students, Integer.class);
        JSONObject before = (JSONObject) data(getParams(W + "getUserIdTjt"));
        attend(user(2, null, null), 0, 7);
        attend(user(2, null, null), 1);
        user(2, null, null);
        // Three new students: one with two statuses, one with one, and one with none who only
        // enlarges the denominator. Equality also shows that no other student appeared in between.
        assertEquals(total + 3, jdbc.queryForObject(students, Integer.class));
        JSONObject after = (JSONObject) data(getParams(W + "getUserIdTjt"));
        int[] added = {1, 2, 1};
        String[] rates = {"fullRate", "attendRate", "leaveRate"};
        for (int i = 0; i < 3; i++) {
            // Recovers the earlier count from a percentage. For example, 50.0 with a total of 40
            // gives round(50.0 * 40 / 100) = 20.
            long counted = Math.round(before.getDoubleValue(rates[i]) * total / 100);
            // Expected rate as a percentage rounded to two decimals. With a count of 0, one added
            // and a new total of 100: round(1 * 10000.0 / 100) / 100.0 = 1.0.
            assertEquals(Math.round((counted + added[i]) * 10000.0 / (total + 3)) / 100.0, after.getDoubleValue(rates[i]), 1e-9, rates[i]);
        }
    }

    @Test
    void getPositionGivesATrackOfPoints() throws Exception {
        // No data is seeded for this endpoint; the test only checks the shape of whatever track is
        // returned.
        JSONArray track = (JSONArray) data(getParams(W + "getPosition"));
        assertTrue(track.size() > 1);
        JSONArray first = track.getJSONArray(0);
        assertEquals(2, first.size());
        // Each point is a two-number pair, and consecutive points differ by less than 0.01 in
        // their first coordinate.
        assertTrue(Math.abs(first.getDoubleValue(0) - track.getJSONArray(1).getDoubleValue(0)) < 0.01);
    }
}
