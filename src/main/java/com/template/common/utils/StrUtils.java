/*
 * Returns the first len hex characters of a random UUID with dashes removed; a len above 32 throws
 * StringIndexOutOfBoundsException.
 */
package com.template.common.utils;

import java.util.UUID;

/**
 * 字符串工具
 */
public class StrUtils {

    /**
     * 取UUID(去掉-)的前len位
     */
    public static String getUUIDBits(int len) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, len);
    }
}
