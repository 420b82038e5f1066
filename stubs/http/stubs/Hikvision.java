package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the Hikvision iSecure Center platform's Artemis OpenAPI, mounted at /hikvision/ (the platform's host):
 * every call is a POST to /artemis/api/..., signed with the partner's appKey/appSecret (HmacSHA256 over method,
 * Accept, Content-Type, the x-ca-* headers and the path); a bad key or signature gets 401 as on the platform.
 * - /artemis/api/video/v2/cameras/playbackURLs: a new playback stream address for the camera and protocol asked;
 * - any other path: code "0" with the path and the request body it received as data.
 */
public class Hikvision implements HttpHandler {

    /** the partner known to the platform (application.yml hikvision.app-key / app-secret) */
    static final String APP_KEY = "hik-app-key";
    static final String APP_SECRET = "hik-app-secret";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/hikvision".length());
        String body = StubServer.body(exchange);
        if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith("/artemis/")) {
            StubServer.reply(exchange, 404, "{\"code\":\"0x00000404\",\"msg\":\"api not found\"}");
            return;
        }
        if (!APP_KEY.equals(header(exchange, "x-ca-key")) || !sign(exchange, path).equals(header(exchange, "x-ca-signature"))) {
            StubServer.reply(exchange, 401, "{\"code\":\"0x00000401\",\"msg\":\"Invalid signature\"}");
            return;
        }
        String params = body.isBlank() ? "{}" : body.trim();
        String data;
        if (path.equals("/artemis/api/video/v2/cameras/playbackURLs")) {
            String camera = StubServer.field(params, "cameraIndexCode");
            if (camera == null || camera.isBlank()) {
                StubServer.reply(exchange, 200, "{\"code\":\"0x02401003\",\"msg\":\"cameraIndexCode is required\",\"data\":null}");
                return;
            }
            String protocol = StubServer.field(params, "protocol") == null ? "rtsp" : StubServer.field(params, "protocol");
            data = "{\"uuid\":" + StubServer.quote(UUID.randomUUID().toString().replace("-", "")) + ",\"url\":"
                    + StubServer.quote(protocol + "://127.0.0.1:655/openUrl/" + camera + "/" + UUID.randomUUID().toString().replace("-", "").substring(0, 8))
                    + ",\"list\":[]}";
        } else {
            data = "{\"path\":" + StubServer.quote(path.substring("/artemis".length())) + ",\"params\":" + params + "}";
        }
        StubServer.reply(exchange, 200, "{\"code\":\"0\",\"msg\":\"success\",\"data\":" + data + "}");
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /** the Artemis signature of this request */
    private static String sign(HttpExchange exchange, String path) {
        StringBuilder text = new StringBuilder("POST\n").append(header(exchange, "Accept")).append('\n')
                .append(header(exchange, "Content-Type")).append('\n');
        for (String name : header(exchange, "x-ca-signature-headers").split(",")) {
            text.append(name).append(':').append(header(exchange, name)).append('\n');
        }
        text.append(path);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
