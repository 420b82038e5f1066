/*
 * Calls an Artemis OpenAPI by POSTing JSON with HmacSHA256-signed x-ca headers, and returns the
 * reply body as text. Spring builds the component once, and its constructor copies the injected
 * HikvisionConfig into a static field. The static CameraPreviewURL method reads host, appKey and
 * appSecret from that field. Each call creates a fresh nonce and a millisecond timestamp, signs
 * them together with the path, sends the body and reads either the normal stream or the error
 * stream. Any exception is logged and turns into a null return.
 */
package com.template.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.template.config.HikvisionConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 海康 Artemis OpenAPI: 以 appKey/appSecret 签名(HmacSHA256)POST JSON 到 host + /artemis + 接口路径, 返回应答正文
 */
@Component
public class GetCameraPreviewURL {

    private static Logger logger = LoggerFactory.getLogger(GetCameraPreviewURL.class);

    /**
     * The field is static so the static method can reach it, and it stays null until Spring has
     * constructed this bean.
     */
    private static HikvisionConfig hikvisionConfig;

    public GetCameraPreviewURL(HikvisionConfig config) {
        hikvisionConfig = config;
    }

    public static String CameraPreviewURL(String url, JSONObject jsonBody) {
        String path = "/artemis" + url;
        String accept = "*/*";
        String contentType = "application/json";
        String nonce = UUID.randomUUID().toString();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signed text is the method, Accept, Content-Type, the three x-ca headers as
        // name:value lines, then the path, joined by newlines with none after the path.
        String stringToSign = "POST\n" + accept + "\n" + contentType + "\n"
                + "x-ca-key:" + hikvisionConfig.getAppKey() + "\n"
                + "x-ca-nonce:" + nonce + "\n"
                + "x-ca-timestamp:" + timestamp + "\n"
                + path;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hikvisionConfig.getAppSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
            HttpURLConnection conn = (HttpURLConnection) new URL(hikvisionConfig.getHost() + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", accept);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("x-ca-key", hikvisionConfig.getAppKey());
            conn.setRequestProperty("x-ca-nonce", nonce);
            conn.setRequestProperty("x-ca-timestamp", timestamp);
            // This header lists exactly the headers folded into the signed text, in the same
            // order, so the two must change together.
            conn.setRequestProperty("x-ca-signature-headers", "x-ca-key,x-ca-nonce,x-ca-timestamp");
            conn.setRequestProperty("x-ca-signature", signature);
            try (OutputStream out = conn.getOutputStream()) {
                out.write((jsonBody == null ? "{}" : jsonBody.toJSONString()).getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above is read from the error stream so the server's error text is
            // still returned; if there is no stream at all, the method returns null.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            try (InputStream body = in) {
                return body == null ? null : new String(body.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            logger.error("海康接口调用失败: " + url, e);
            return null;
        }
    }
}
