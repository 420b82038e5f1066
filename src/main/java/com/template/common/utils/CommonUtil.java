/*
 * Hashes text to uppercase hex and builds the code/msg result maps that DBUtil returns.
 */
package com.template.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用工具
 */
public class CommonUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * MD5 签名, 32 位大写十六进制
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The shift sign-extends a signed byte, so & 0xF keeps just the high nibble: byte
                // 0xAB yields 'A' then 'B', and 16 digest bytes give 32 characters.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xF];
                out[i * 2 + 1] = HEX[digest[i] & 0xF];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 返回结果: code "0" 成功 / "1" 失败, msg 为信息或数据
     */
    public static Map<String, Object> getReturnMap(String code, Object msg) {
        // A fresh map on each call, so callers can add or change entries without affecting other
        // results.
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }
}
