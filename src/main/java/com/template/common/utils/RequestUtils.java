/*
 * POSTs a JSON string as UTF-8 over HttpURLConnection, with a 10-second connect timeout and a
 * 30-second read timeout, and returns the response body decoded as UTF-8. Error statuses still
 * return the server's body, and IO failures surface as UncheckedIOException.
 */
package com.template.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP 请求: POST JSON, 返回响应正文
 */
public class RequestUtils {

    public static String httpPost(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above reads the error stream; when there is no stream at all, the
            // method returns an empty string.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            try (InputStream body = in) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                body.transferTo(buf);
                return buf.toString(StandardCharsets.UTF_8);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            // Wrapping the exception as unchecked means callers need no throws clause; SendSms
            // catches it as a RuntimeException.
            throw new UncheckedIOException("请求失败: " + url, e);
        }
    }

    /**
     * 同 httpPost (https 地址同样适用)
     */
    public static String httpPosts(String url, String json) {
        // Delegates unchanged, because HttpURLConnection handles https URLs too.
        return httpPost(url, json);
    }
}
