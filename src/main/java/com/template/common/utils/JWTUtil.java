/*
 * Issues HMAC-256 signed JWTs that carry a user id as the audience and expire at now plus a
 * time-to-live. Tokens are checked against the same jwt-secret property.
 */
package com.template.common.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.template.model.pojo.SmartUser;

import java.util.Date;

/**
 * token 生成与校验
 */
public class JWTUtil {
    /** token 默认有效期, 毫秒 */
    private static final long EXPIRED = 7 * 24 * 3600 * 1000L;

    public static long getExpired() {
        return EXPIRED;
    }

    public static String getToken(SmartUser user, Long expired) {
        // Uses the user's id as its string form, so both overloads produce the same kind of token.
        return getToken(String.valueOf(user.getId()), expired);
    }

    /**
     * @param userId token 所属账号的 id
     * @param expired 有效期(毫秒), 为空时用默认值
     */
    public static String getToken(String userId, Long expired) {
        // A null expired falls back to EXPIRED, which is 7 × 24 × 3600 × 1000 = 604,800,000 ms, or
        // seven days.
        long ttl = expired == null ? EXPIRED : expired;
        return JWT.create()
                .withAudience(userId)
                .withExpiresAt(new Date(System.currentTimeMillis() + ttl))
                .sign(Algorithm.HMAC256(PropertiesUtil.getValue("jwt-secret")));
    }

    public static boolean verify(String token) {
        try {
            // Verification fails on a bad signature or on an expiry that has passed. Only
            // JWTVerificationException turns into false; any other exception reaches the caller.
            JWT.require(Algorithm.HMAC256(PropertiesUtil.getValue("jwt-secret"))).build().verify(token);
            return true;
        } catch (JWTVerificationException e) {
            return false;
        }
    }
}
