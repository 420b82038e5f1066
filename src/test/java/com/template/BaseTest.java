/*
 * Base class for the endpoint tests. It boots the whole Spring context with MockMvc and starts the
 * stub HTTP server on STUB_PORT, or 18080 when that variable is unset. Every request goes out with
 * a freshly signed token for user id 1. Responses are parsed as JSON, and `data` unwraps the
 * result's data field, decrypting it first when it can. Subclasses call `postJson`, `getParams` or
 * `perform`, then pass the result to `data` or read `code` and `message` directly.
 */
package com.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.template.common.utils.AesUtils;
import com.template.common.utils.JWTUtil;
import com.template.model.pojo.SmartUser;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import stubs.StubServer;

import java.nio.charset.StandardCharsets;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 测试基类: 启动整个程序(MariaDB)与 stubs/http 的外部系统替身, 以带 token 的请求调用接口
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class BaseTest {
    @Autowired
    protected MockMvc mvc;

    /**
     * Runs once per test class, before any of its tests.
     */
    @BeforeAll
    static void startStandIns() throws Exception {
        StubServer.start(Integer.parseInt(System.getenv().getOrDefault("STUB_PORT", "18080")));
    }

    /**
     * Only the id is set on the user, so the token identifies user 1 and nothing else. A new token
     * is signed on each call.
     */
    protected static String token() {
        SmartUser user = new SmartUser();
        user.setId(1);
        return JWTUtil.getToken(user, null);
    }

    /** POST 一个 JSON 请求体, 返回解析后的 CommonResult */
    protected JSONObject postJson(String url, Object body, String... headers) throws Exception {
        return perform(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)), headers);
    }

    /** GET, 参数成对给出: name, value, ... */
    protected JSONObject getParams(String url, String... params) throws Exception {
        MockHttpServletRequestBuilder request = get(url);
        // Parameters are read in name/value pairs, and a trailing unpaired element is ignored:
        // ("a","1","b") sends only a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return perform(request);
    }

    /** 发送请求(带 token 与成对给出的请求头), 返回解析后的 JSON */
    protected JSONObject perform(MockHttpServletRequestBuilder request, String... headers) throws Exception {
        request.header("token", token());
        for (int i = 0; i + 1 < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        // The body is decoded explicitly as UTF-8, so Chinese messages compare correctly whatever
        // encoding the response declares.
        String text = mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(text);
    }

    /** CommonResult 的 data, 加密的先解密 */
    protected static Object data(JSONObject result) {
        Object data = result.get("data");
        // A string is first tried as AES ciphertext. A non-null plaintext is parsed as JSON, so it
        // comes back as a JSONObject, JSONArray or scalar. Otherwise the raw value is returned
        // unchanged.
        if (data instanceof String) {
            String plain = AesUtils.decrypt((String) data);
            if (plain != null) {
                return JSON.parse(plain);
            }
        }
        return data;
    }
}
