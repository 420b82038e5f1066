package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for WeChat (open.weixin.qq.com and api.weixin.qq.com), mounted at /wechat/:
 * - connect/qrconnect: the QR sign-in page; the scan is simulated at once: it issues a new one-time code for the
 *   WeChat user named by the extra parameter {@code user} (a new user when absent) and redirects to redirect_uri
 *   with code and state, as WeChat does after a scan;
 * - sns/oauth2/access_token (website app) and sns/jscode2session (mini-program): a held code gives the openid of
 *   its user for that appid (one openid per app and user, as WeChat), once;
 * - stand-in/login?appid&user: what wx.login() gives the mini-program: a new one-time code.
 */
public class Wechat implements HttpHandler {

    /** code -> {appid, openid} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/wechat/".length());
        Map<String, String> q = query(exchange);
        switch (path) {
            case "connect/qrconnect": {
                String redirect = q.get("redirect_uri");
                if (blank(q.get("appid")) || blank(redirect)) {
                    StubServer.reply(exchange, 400, "{\"errcode\":41002,\"errmsg\":\"appid or redirect_uri missing\"}");
                    return;
                }
                String code = issue(q.get("appid"), q.get("user"));
                String state = q.getOrDefault("state", "");
                exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?")
                        + "code=" + code + "&state=" + state);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            case "stand-in/login":
                StubServer.reply(exchange, 200, "{\"code\":\"" + issue(q.get("appid"), q.get("user")) + "\"}");
                return;
            case "sns/oauth2/access_token":
            case "sns/jscode2session": {
                String code = path.equals("sns/jscode2session") ? q.get("js_code") : q.get("code");
                if (blank(q.get("secret"))) {
                    StubServer.reply(exchange, 200, "{\"errcode\":41004,\"errmsg\":\"appsecret missing\"}");
                    return;
                }
                String[] held = code == null ? null : codes.remove(code);
                if (held == null || !held[0].equals(q.get("appid"))) {
                    StubServer.reply(exchange, 200, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
                    return;
                }
                String random = UUID.randomUUID().toString().replace("-", "");
                StubServer.reply(exchange, 200, path.equals("sns/jscode2session")
                        ? "{\"openid\":\"" + held[1] + "\",\"session_key\":\"" + random + "\"}"
                        : "{\"access_token\":\"" + random + "\",\"expires_in\":7200,\"refresh_token\":\"" + UUID.randomUUID()
                        + "\",\"openid\":\"" + held[1] + "\",\"scope\":\"snsapi_login\"}");
                return;
            }
            default:
                StubServer.reply(exchange, 404, "{\"errcode\":40066,\"errmsg\":\"invalid url\"}");
        }
    }

    private String issue(String appid, String user) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new String[]{appid, openid(appid, blank(user) ? UUID.randomUUID().toString() : user)});
        return code;
    }

    /** the openid of a WeChat user in an app */
    public static String openid(String appid, String user) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appid + ":" + user).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("o");
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the request's query parameters */
    static Map<String, String> query(HttpExchange exchange) {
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

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }
}
