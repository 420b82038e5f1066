/*
 * Encrypts and decrypts UTF-8 text with AES/ECB/PKCS5Padding and exchanges the ciphertext as
 * Base64. Both directions read the key from the aes-key property on every call, so a value
 * decrypts correctly only while that property is unchanged.
 */
package com.template.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * AES 加解密: 密码存储、user_head 用户标识与返回参数加密
 */
public class AesUtils {
    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the property's UTF-8 bytes, so it must be 16, 24 or 32 bytes long; any
            // other length makes init fail.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PropertiesUtil.getValue("aes-key").getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Every failure, including null content, comes out as this unchecked exception.
            throw new IllegalStateException("加密失败", e);
        }
    }

    public static String decrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PropertiesUtil.getValue("aes-key").getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key, broken padding or null input all return null instead of
            // throwing, so callers must check for null.
            return null;
        }
    }
}
