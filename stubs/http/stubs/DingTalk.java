package stubs;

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
 * A run gives it records through its own door: POST stand-in/hold {"userid","date","column","value"}.
 */
public class DingTalk implements HttpHandler {
    /** the values held: {userid, date, column id, value} */
    private static final List<String[]> RECORDS = new ArrayList<>();
    private static final Map<String, Long> COLUMNS = new LinkedHashMap<>();
    private static final Set<String> TOKENS = new LinkedHashSet<>();
    private static final String OK = "{\"errcode\":0,\"errmsg\":\"ok\"";

    /** Holds one report value: user, day (yyyy-MM-dd), column name, value. */
    public static synchronized void hold(String userId, String date, String column, String value) {
        COLUMNS.putIfAbsent(column, (long) COLUMNS.size() + 1);
        RECORDS.add(new String[]{userId, date, String.valueOf(COLUMNS.get(column)), value});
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
        String body = StubServer.body(exchange);
        if (path.equals("stand-in/hold")) {
            hold(StubServer.field(body, "userid"), StubServer.field(body, "date"), StubServer.field(body, "column"),
                    StubServer.field(body, "value"));
            StubServer.reply(exchange, 200, OK + "}");
            return;
        }
        StubServer.reply(exchange, 200, answer(path, params, body));
    }

    private static synchronized String answer(String path, Map<String, String> params, String request) {
        if (path.equals("gettoken")) {
            if (params.getOrDefault("appkey", "").isEmpty() || params.getOrDefault("appsecret", "").isEmpty()) {
                return "{\"errcode\":40089,\"errmsg\":\"不合法的corpid或corpsecret\"}";
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            return OK + ",\"access_token\":\"" + token + "\",\"expires_in\":7200}";
        }
        // Tokens are never dropped here, so one stays valid for the whole run, whereas DingTalk
        // access tokens expire after the 7200 seconds that the gettoken reply states.
        if (!TOKENS.contains(params.get("access_token"))) {
            return "{\"errcode\":88,\"errmsg\":\"不合法的access_token\"}";
        }
        switch (path) {
            // Real DingTalk lists the user ids of the department named by dept_id; this stub
            // ignores the request and returns every user id held, in order of first record.
            case "topapi/user/listid": {
                Set<String> users = new LinkedHashSet<>();
                RECORDS.forEach(r -> users.add(StubServer.quote(r[0])));
                return OK + ",\"result\":{\"userid_list\":[" + String.join(",", users) + "]}}";
            }
            case "topapi/attendance/getattcolumns": {
                List<String> columns = new ArrayList<>();
                COLUMNS.forEach((name, id) -> columns.add("{\"id\":" + id + ",\"name\":" + StubServer.quote(name) + "}"));
                return OK + ",\"result\":{\"columns\":[" + String.join(",", columns) + "]}}";
            }
            case "topapi/attendance/getcolumnval": {
                String from = StubServer.field(request, "from_date").substring(0, 10);
                String to = StubServer.field(request, "to_date").substring(0, 10);
                String user = StubServer.field(request, "userid");
                List<String> columnVals = new ArrayList<>();
                for (String id : StubServer.field(request, "column_id_list").split(",")) {
                    List<String> days = new ArrayList<>();
                    for (String[] r : RECORDS) {
                        if (r[0].equals(user) && r[2].equals(id) && r[1].compareTo(from) >= 0 && r[1].compareTo(to) <= 0) {
                            days.add("{\"date\":" + StubServer.quote(r[1] + " 00:00:00") + ",\"value\":" + StubServer.quote(r[3]) + "}");
                        }
                    }
                    columnVals.add("{\"column_vo\":{\"id\":" + Long.valueOf(id) + "},\"column_vals\":[" + String.join(",", days) + "]}");
                }
                return OK + ",\"result\":{\"column_vals\":[" + String.join(",", columnVals) + "]}}";
            }
            default:
                return "{\"errcode\":404,\"errmsg\":" + StubServer.quote("no such api: " + path) + "}";
        }
    }
}
