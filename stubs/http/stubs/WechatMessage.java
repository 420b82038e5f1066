package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * STAND-IN for the WeChat official-account (公众号) API at api.weixin.qq.com, mounted at /wechat-message/:
 * - cgi-bin/token?grant_type=client_credential&appid&secret: a new access_token for a known app;
 * - cgi-bin/message/template/send?access_token: a template message to an openid; it needs a token this stand-in
 *   issued, touser and template_id; each message gets a new msgid and is kept in {@link #SENT} (what WeChat delivers).
 */
public class WechatMessage implements HttpHandler {

    /** the official account known to WeChat (application.yml gzh.app-id / app-secret) */
    static final String APP_ID = "wx-gzh-app";
    static final String APP_SECRET = "wx-gzh-secret";

    /** messages delivered (the JSON received, with its msgid), in order */
    public static final List<String> SENT = new CopyOnWriteArrayList<>();

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/wechat-message/".length());
        Map<String, String> q = query(exchange);
        if (path.equals("cgi-bin/token")) {
            if (!"client_credential".equals(q.get("grant_type")) || !APP_ID.equals(q.get("appid"))
                    || !APP_SECRET.equals(q.get("secret"))) {
                StubServer.reply(exchange, 200, "{\"errcode\":40125,\"errmsg\":\"invalid appsecret\"}");
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            StubServer.reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":7200}");
        } else if (path.equals("cgi-bin/message/template/send")) {
            if (!tokens.contains(q.get("access_token"))) {
                StubServer.reply(exchange, 200, "{\"errcode\":40001,\"errmsg\":\"invalid credential, access_token is invalid\"}");
                return;
            }
            String message = StubServer.body(exchange);
            if (StubServer.field(message, "touser") == null || StubServer.field(message, "template_id") == null) {
                StubServer.reply(exchange, 200, "{\"errcode\":40003,\"errmsg\":\"invalid openid or template_id\"}");
                return;
            }
            long msgId = msgIds.incrementAndGet();
            SENT.add(StubServer.put(message, "msgid", String.valueOf(msgId)));
            StubServer.reply(exchange, 200, "{\"errcode\":0,\"errmsg\":\"ok\",\"msgid\":" + msgId + "}");
        } else {
            StubServer.reply(exchange, 404, "{\"errcode\":40066,\"errmsg\":\"invalid url\"}");
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
