package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN for the DingTalk open platform (oapi.dingtalk.com), attendance-report part only:
 * gettoken, topapi/user/listid, topapi/attendance/getattcolumns, topapi/attendance/getcolumnval.
 * It hands out a new access_token per gettoken and refuses other calls without a token it gave.
 * Users, report columns and the daily values come from the records it holds ({@link #hold}):
 * users = the user ids held, columns = the column names held (ids given in order of first use).
 */
public class DingTalk implements HttpHandler {
    private static final List<JSONObject> RECORDS = new ArrayList<>();
    private static final Map<String, Long> COLUMNS = new LinkedHashMap<>();
    private static final Set<String> TOKENS = new LinkedHashSet<>();

    /** Holds one report value: user, day (yyyy-MM-dd), column name, value. */
    public static synchronized void hold(String userId, String date, String column, String value) {
        COLUMNS.putIfAbsent(column, (long) COLUMNS.size() + 1);
        RECORDS.add(new JSONObject().fluentPut("userid", userId).fluentPut("date", date)
                .fluentPut("column_id", COLUMNS.get(column)).fluentPut("value", value));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/dingtalk/".length());
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        JSONObject request = JSON.parseObject(StubServer.body(exchange));
        StubServer.reply(exchange, 200, answer(path, params, request == null ? new JSONObject() : request).toJSONString());
    }

    private static synchronized JSONObject answer(String path, Map<String, String> params, JSONObject request) {
        JSONObject ok = new JSONObject().fluentPut("errcode", 0).fluentPut("errmsg", "ok");
        if (path.equals("gettoken")) {
            if (params.getOrDefault("appkey", "").isEmpty() || params.getOrDefault("appsecret", "").isEmpty()) {
                return new JSONObject().fluentPut("errcode", 40089).fluentPut("errmsg", "不合法的corpid或corpsecret");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            return ok.fluentPut("access_token", token).fluentPut("expires_in", 7200);
        }
        if (!TOKENS.contains(params.get("access_token"))) {
            return new JSONObject().fluentPut("errcode", 88).fluentPut("errmsg", "不合法的access_token");
        }
        switch (path) {
            case "topapi/user/listid": {
                Set<String> users = new LinkedHashSet<>();
                RECORDS.forEach(r -> users.add(r.getString("userid")));
                return ok.fluentPut("result", new JSONObject().fluentPut("userid_list", users));
            }
            case "topapi/attendance/getattcolumns": {
                JSONArray columns = new JSONArray();
                COLUMNS.forEach((name, id) -> columns.add(new JSONObject().fluentPut("id", id).fluentPut("name", name)));
                return ok.fluentPut("result", new JSONObject().fluentPut("columns", columns));
            }
            case "topapi/attendance/getcolumnval": {
                String from = request.getString("from_date").substring(0, 10);
                String to = request.getString("to_date").substring(0, 10);
                JSONArray columnVals = new JSONArray();
                for (String id : request.getString("column_id_list").split(",")) {
                    JSONArray days = new JSONArray();
                    for (JSONObject r : RECORDS) {
                        String date = r.getString("date");
                        if (r.getString("userid").equals(request.getString("userid")) && r.getString("column_id").equals(id)
                                && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                            days.add(new JSONObject().fluentPut("date", date + " 00:00:00").fluentPut("value", r.getString("value")));
                        }
                    }
                    columnVals.add(new JSONObject().fluentPut("column_vo", new JSONObject().fluentPut("id", Long.valueOf(id)))
                            .fluentPut("column_vals", days));
                }
                return ok.fluentPut("result", new JSONObject().fluentPut("column_vals", columnVals));
            }
            default:
                return new JSONObject().fluentPut("errcode", 404).fluentPut("errmsg", "no such api: " + path);
        }
    }
}
