package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the SMS gateway that SendSms calls (POST {sms.url} JSON {phone, templateId, params}).
 * It keeps every accepted message and answers a new message id per message.
 */
public class Sms implements HttpHandler {
    /** Accepted messages, in order. */
    public static final List<JSONObject> MESSAGES = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject msg = JSONObject.parseObject(StubServer.body(exchange));
        if (msg == null || msg.getString("phone") == null || msg.getString("phone").isEmpty()
                || msg.getString("templateId") == null || msg.getJSONObject("params") == null) {
            StubServer.reply(exchange, 200, "{\"code\":\"400\",\"message\":\"fail: 缺少手机号、模板或参数\"}");
            return;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        msg.put("sid", sid);
        MESSAGES.add(msg);
        StubServer.reply(exchange, 200, "{\"code\":\"0\",\"message\":\"success\",\"sid\":\"" + sid + "\"}");
    }
}
