package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for Tencent COS (object storage), mounted at /cos/ and reached through CosConfig.endpoint
 * (127.0.0.1:port/cos). It serves the SDK calls SmartUploadServiceImpl makes: put object (PUT /cos/key, with its ACL),
 * set bucket ACL (PUT /cos/?acl) and delete object (DELETE /cos/key); GET /cos/key returns a stored object,
 * so the file URLs the program hands out can be read back. Objects are kept as files under target/cos-stand-in/.
 */
public class Cos implements HttpHandler {
    public static final Path ROOT = Paths.get("target", "cos-stand-in");
    /** ACL per bucket host, as the last set-bucket-ACL call gave it, and per object key, as its put gave it */
    public static final Map<String, String> ACLS = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring("/cos/".length());
        Path file = ROOT.resolve(key).normalize();
        byte[] body = exchange.getRequestBody().readAllBytes();
        switch (exchange.getRequestMethod()) {
            case "PUT":
                if ("acl".equals(exchange.getRequestURI().getQuery())) {
                    ACLS.put(exchange.getRequestHeaders().getFirst("Host"), String.valueOf(exchange.getRequestHeaders().getFirst("x-cos-acl")));
                    send(exchange, 200, new byte[0]);
                    return;
                }
                if (exchange.getRequestHeaders().containsKey("x-cos-acl")) {
                    ACLS.put(key, exchange.getRequestHeaders().getFirst("x-cos-acl"));
                }
                Files.createDirectories(file.getParent());
                Files.write(file, body);
                exchange.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                send(exchange, 200, new byte[0]);
                return;
            case "DELETE":
                Files.deleteIfExists(file);
                send(exchange, 204, null);
                return;
            case "GET":
                if (Files.isRegularFile(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "<Error><Code>NoSuchKey</Code></Error>".getBytes());
                }
                return;
            default:
                send(exchange, 405, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes != null) {
                out.write(bytes);
            }
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
