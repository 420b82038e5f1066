/*
 * Sends HTTP GET requests through one shared HttpClient held by a singleton and returns the body
 * as a string, with 10-second connect and request timeouts.
 */
package com.template.common.utils;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * HTTP GET 请求(单例)
 */
public class HttpClientUtils {

    private static final HttpClientUtils INSTANCE = new HttpClientUtils();

    /**
     * Built once and reused for every request, since INSTANCE is the only instance.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static HttpClientUtils getInstance() {
        return INSTANCE;
    }

    public String sendHttpGet(String url) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).GET().build();
            return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException e) {
            throw new IllegalStateException("请求失败: " + url, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("请求中断: " + url, e);
        }
    }
}
