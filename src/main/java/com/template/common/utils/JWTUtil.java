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
    private static final String SECRET = "smartCampusTokenSecret";
    /** token 默认有效期, 毫秒 */
    private static final long EXPIRED = 7 * 24 * 3600 * 1000L;

    public static long getExpired() {
        return EXPIRED;
    }

    /**
     * @param expired 有效期(毫秒), 为空时用默认值
     */
    public static String getToken(SmartUser user, Long expired) {
        long ttl = expired == null ? EXPIRED : expired;
        return JWT.create()
                .withAudience(String.valueOf(user.getId()))
                .withExpiresAt(new Date(System.currentTimeMillis() + ttl))
                .sign(Algorithm.HMAC256(SECRET));
    }

    public static boolean verify(String token) {
        try {
            JWT.require(Algorithm.HMAC256(SECRET)).build().verify(token);
            return true;
        } catch (JWTVerificationException e) {
            return false;
        }
    }
}
