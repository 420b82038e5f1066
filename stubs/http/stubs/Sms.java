package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * STAND-IN for the SMS gateway that SendSms calls (POST {sms.url} JSON {phone, templateId, params}).
 * It keeps every accepted message and answers a new message id per message.
 */
public class Sms implements HttpHandler {
    /** Accepted messages (the JSON received, with its sid), in order. */
    public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();
    private static final Pattern PARAMS = Pattern.compile("\"params\"\\s*:\\s*\\{");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String msg = StubServer.body(exchange);
        String phone = StubServer.field(msg, "phone");
        if (phone == null || phone.isEmpty() || StubServer.field(msg, "templateId") == null || !PARAMS.matcher(msg).find()) {
            StubServer.reply(exchange, 200, "{\"code\":\"400\",\"message\":\"fail: 缺少手机号、模板或参数\"}");
            return;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        MESSAGES.add(StubServer.put(msg, "sid", StubServer.quote(sid)));
        StubServer.reply(exchange, 200, "{\"code\":\"0\",\"message\":\"success\",\"sid\":\"" + sid + "\"}");
    }
}
