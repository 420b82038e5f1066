/*
 * Hands out IDs from an atomic counter seeded with (seconds mod 10^9) × 2 and taken modulo
 * Integer.MAX_VALUE so each fits an int; for example, a seed of 1,400,000,000 yields 1,400,000,001
 * first.
 */
package com.template.common.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 主键生成: 不重复的正整数, 调用方可强转为 int
 */
public class UUIDUtil {
    private static final AtomicLong LAST = new AtomicLong((System.currentTimeMillis() / 1000) % 1000000000L * 2);

    public static long generateID() {
        return LAST.incrementAndGet() % Integer.MAX_VALUE;
    }
}
