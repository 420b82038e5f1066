package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for Baisheng (百胜), the access-control platform behind ControlConfig.url (mounted at /baisheng/).
 * Each call POSTs {appid, data, schoolno, timestamp, sign}: data is the URL-encoded AES text (AES/ECB/PKCS5, key =
 * the app secret, Base64) of a flat JSON payload, sign = MD5("appid=..&data=<payload>&schoolno=..&timestamp=..&key=<secret>").
 * It checks the sign, keeps the students, staff, classes, visitors, time groups and leave bills it is given, numbers new records itself, and answers
 * {msg, data} with data AES-encrypted and URL-encoded the same way, as the real platform does.
 */
public class Baisheng implements HttpHandler {
    /** the credentials this stand-in issues (application.yml control.app-id / control.app-secret) */
    public static final String APP_ID = "bs-app-001";
    public static final String APP_SECRET = "bsSecret12345678";

    public static final Map<String, Map<String, String>> STUDENTS = new LinkedHashMap<>();
    public static final Map<String, Map<String, String>> STAFF = new LinkedHashMap<>();
    public static final Map<String, Map<String, String>> TIME_GROUPS = new LinkedHashMap<>();
    public static final Map<String, Map<String, String>> CLASSES = new LinkedHashMap<>();
    /** visitors pushed to a gate (visitor/sync), by visitorsync_no */
    public static final Map<String, Map<String, String>> VISITORS = new LinkedHashMap<>();
    public static final Map<String, Map<String, String>> LEAVE_BILLS = new LinkedHashMap<>();
    private static final AtomicInteger NUMBERS = new AtomicInteger(10000);
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** A time group the platform holds (tests give it some; a run through POST stand-in/time-group {no, name, remark}, unsigned). */
    public static synchronized void holdTimeGroup(String no, String name, String remark) {
        Map<String, String> group = new LinkedHashMap<>();
        group.put("tg_no", no);
        group.put("tg_name", name);
        group.put("tg_remark", remark);
        TIME_GROUPS.put(no, group);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/baisheng/".length());
        try {
            String body = StubServer.body(exchange);
            if (path.equals("stand-in/time-group")) {
                holdTimeGroup(StubServer.field(body, "no"), StubServer.field(body, "name"), StubServer.field(body, "remark"));
                StubServer.reply(exchange, 200, "{\"msg\":\"ok\"}");
                return;
            }
            Map<String, String> request = fields(body);
            String payload = decrypt(URLDecoder.decode(request.get("data"), "UTF-8"));
            String sign = md5("appid=" + request.get("appid") + "&data=" + payload + "&schoolno=" + request.get("schoolno")
                    + "&timestamp=" + request.get("timestamp") + "&key=" + APP_SECRET);
            if (!APP_ID.equals(request.get("appid")) || !sign.equalsIgnoreCase(request.get("sign"))) {
                StubServer.reply(exchange, 200, answer("签名错误", null));
                return;
            }
            StubServer.reply(exchange, 200, serve(path, fields(payload)));
        } catch (Exception e) {
            StubServer.reply(exchange, 200, "{\"msg\":\"参数错误\"}");
        }
    }

    private static synchronized String serve(String path, Map<String, String> data) throws Exception {
        switch (path) {
            case "timegroup/searchtimegroup": {
                int size = Integer.parseInt(data.get("pagesize"));
                int from = (Integer.parseInt(data.get("pageindex")) - 1) * size;
                List<String> items = new ArrayList<>();
                List<Map<String, String>> groups = new ArrayList<>(TIME_GROUPS.values());
                for (int i = from; i < Math.min(from + size, groups.size()); i++) {
                    items.add(json(groups.get(i)));
                }
                return answer("查询成功", "{\"data\":[" + String.join(",", items) + "]}");
            }
            case "classtab/create":
                return create(CLASSES, "classtab_no", data);
            case "classtab/update":
                return update(CLASSES, "classtab_no", data, false);
            case "student/create":
                return create(STUDENTS, "student_no", data);
            case "staff/create":
                return create(STAFF, "staff_no", data);
            case "visitor/sync":
                return create(VISITORS, "visitorsync_no", data);
            case "student/update":
                return update(STUDENTS, "student_no", data, false);
            case "staff/update":
                return update(STAFF, "staff_no", data, true);
            case "student/delete":
                return STUDENTS.remove(data.get("student_no")) == null ? answer("人员不存在或已删除", null) : answer("删除学生成功", null);
            case "student/addleavebill":
                return STUDENTS.containsKey(data.get("student_no")) ? create(LEAVE_BILLS, "leavebill_no", data) : answer("学生不存在", null);
            case "staff/delete":
                return STAFF.remove(data.get("staff_no")) == null ? answer("人员不存在或已删除", null) : answer("删除员工成功", null);
            default:
                return answer("接口不存在", null);
        }
    }

    private static String create(Map<String, Map<String, String>> records, String key, Map<String, String> data) throws Exception {
        String no = String.valueOf(NUMBERS.incrementAndGet());
        data.put(key, no);
        records.put(no, data);
        return answer("添加成功", "{\"" + key + "\":\"" + no + "\"}");
    }

    private static String update(Map<String, Map<String, String>> records, String key, Map<String, String> data,
                                 boolean answerNo) throws Exception {
        Map<String, String> record = records.get(data.get(key));
        if (record == null) {
            return answer("人员不存在或已删除", null);
        }
        record.putAll(data);
        return answer("更新成功", answerNo ? "{\"" + key + "\":\"" + record.get(key) + "\"}" : null);
    }

    /** {msg, data}: data (plain JSON) goes out AES-encrypted and URL-encoded */
    private static String answer(String msg, String plainData) throws Exception {
        String data = plainData == null ? "" : ",\"data\":\"" + URLEncoder.encode(encrypt(plainData), "UTF-8") + "\"";
        return "{\"msg\":\"" + msg + "\"" + data + "}";
    }

    private static Map<String, String> fields(String json) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(json);
        while (m.find()) {
            fields.put(m.group(1), m.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
        }
        return fields;
    }

    private static String json(Map<String, String> fields) {
        List<String> items = new ArrayList<>();
        fields.forEach((k, v) -> items.add("\"" + k + "\":\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
        return "{" + String.join(",", items) + "}";
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    private static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
