/*
 * Builds a string of len random decimal digits from one shared SecureRandom; leading zeros are
 * kept, and a len of 0 or less gives an empty string.
 */
package com.template.common.utils;

import java.security.SecureRandom;

/**
 * 验证码
 */
public class GetVertifyCode {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** len 位数字验证码 */
    public static String getRandomNumCode(int len) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < len; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }
}
