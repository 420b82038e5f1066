package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the water/electricity meter vendor's API (meters.device-vendor.example/api), mounted at /meters/:
 * - GET dtu/find?deviceNum=: an electricity meter's register (Display, hundredths of kWh) and reading time;
 * - POST wat/find {"type":"5","address":..}: a water meter's register (Quantity, hundredths of t) and reading time.
 * It holds a register per meter that starts at a random value and grows by a random use at every reading.
 */
public class Meters implements HttpHandler {

    private static final Pattern FIELD = Pattern.compile("\"(type|address)\"\\s*:\\s*\"([^\"]*)\"");

    /** meter -> register (hundredths) */
    private final Map<String, Long> registers = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/meters/".length());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        if (path.equals("dtu/find")) {
            String device = Wechat.query(exchange).get("deviceNum");
            if (device == null || device.isBlank()) {
                StubServer.reply(exchange, 200, "{\"Status\":0,\"Msg\":\"设备不存在\",\"Data\":null}");
                return;
            }
            StubServer.reply(exchange, 200, "{\"Status\":1,\"Msg\":\"ok\",\"Data\":{\"DeviceNum\":\"" + device
                    + "\",\"Display\":\"" + read("dtu:" + device) + "\",\"Communication\":\"" + now + "\"}}");
        } else if (path.equals("wat/find")) {
            String type = null;
            String address = null;
            Matcher m = FIELD.matcher(StubServer.body(exchange));
            while (m.find()) {
                if (m.group(1).equals("type")) {
                    type = m.group(2);
                } else {
                    address = m.group(2);
                }
            }
            if (!"5".equals(type) || address == null || address.isBlank()) {
                StubServer.reply(exchange, 200, "{\"Status\":0,\"Msg\":\"参数错误\",\"Data\":null}");
                return;
            }
            StubServer.reply(exchange, 200, "{\"Status\":1,\"Msg\":\"ok\",\"Data\":{\"Address\":\"" + address
                    + "\",\"Quantity\":\"" + read("wat:" + address) + "\",\"LastUpdate\":\"" + now + "\"}}");
        } else {
            StubServer.reply(exchange, 404, "{\"Status\":0,\"Msg\":\"not found\"}");
        }
    }

    private long read(String meter) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return registers.merge(meter, random.nextLong(10000, 100000), (old, start) -> old + random.nextLong(1, 500));
    }
}
