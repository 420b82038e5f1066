package stubs;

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
    /** Accepted reservations (the JSON received, with its reOrderNo), in order. */
    public static final List<String> RESERVATIONS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/Inform/Reservation")) {
            StubServer.reply(exchange, 404, "{\"code\":0,\"msg\":\"接口不存在\"}");
            return;
        }
        String req = StubServer.body(exchange);
        for (String key : new String[]{"appid", "carNo", "parkKey", "rand", "reserveTime", "reserveEndTime", "version", "sign"}) {
            String value = StubServer.field(req, key);
            if (value == null || value.isEmpty()) {
                StubServer.reply(exchange, 200, "{\"code\":0,\"msg\":\"缺少参数" + key + "\"}");
                return;
            }
        }
        if (!StubServer.field(req, "sign").matches("[0-9a-fA-F]{32}")) {
            StubServer.reply(exchange, 200, "{\"code\":0,\"msg\":\"签名错误\"}");
            return;
        }
        String orderNo = "RE" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        RESERVATIONS.add(StubServer.put(req, "reOrderNo", StubServer.quote(orderNo)));
        StubServer.reply(exchange, 200, "{\"code\":1,\"msg\":\"预约成功\",\"data\":{\"reOrderNo\":" + StubServer.quote(orderNo)
                + ",\"carNo\":" + StubServer.quote(StubServer.field(req, "carNo")) + "}}");
    }
}
