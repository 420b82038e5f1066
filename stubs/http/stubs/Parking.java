package stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the parking system's vehicle reservation API (POST {park.url}Inform/Reservation, JSON with an MD5 sign).
 * It keeps every accepted reservation and answers a new order number per reservation.
 */
public class Parking implements HttpHandler {
    /** Accepted reservations, in order. */
    public static final List<JSONObject> RESERVATIONS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/Inform/Reservation")) {
            StubServer.reply(exchange, 404, "{\"code\":0,\"msg\":\"接口不存在\"}");
            return;
        }
        JSONObject req = JSONObject.parseObject(StubServer.body(exchange));
        for (String key : new String[]{"appid", "carNo", "parkKey", "rand", "reserveTime", "reserveEndTime", "version", "sign"}) {
            if (req == null || req.getString(key) == null || req.getString(key).isEmpty()) {
                StubServer.reply(exchange, 200, "{\"code\":0,\"msg\":\"缺少参数" + key + "\"}");
                return;
            }
        }
        if (!req.getString("sign").matches("[0-9a-fA-F]{32}")) {
            StubServer.reply(exchange, 200, "{\"code\":0,\"msg\":\"签名错误\"}");
            return;
        }
        String orderNo = "RE" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        req.put("reOrderNo", orderNo);
        RESERVATIONS.add(req);
        JSONObject data = new JSONObject();
        data.put("reOrderNo", orderNo);
        data.put("carNo", req.getString("carNo"));
        JSONObject reply = new JSONObject();
        reply.put("code", 1);
        reply.put("msg", "预约成功");
        reply.put("data", data);
        StubServer.reply(exchange, 200, reply.toJSONString());
    }
}
