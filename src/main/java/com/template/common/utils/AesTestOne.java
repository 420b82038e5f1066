/*
 * Turns message text into Base64 ciphertext and back with a key taken from a caller-supplied
 * string; encrypt and decrypt mirror each other, so decrypt(encrypt(s, k), k) returns s.
 */
package com.template.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 百胜接口报文 AES 加解密: AES/ECB/PKCS5Padding, 密钥为 appSecret 的 UTF-8 字节 (16/24/32 字节), 密文 Base64
 */
public class AesTestOne {

    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    public static String encrypt(String data, String key) throws Exception {
        // A fresh Cipher is built on each call, so no state is shared between calls.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // Malformed Base64 throws IllegalArgumentException; a wrong key or damaged data fails in
        // doFinal, and both reach the caller.
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }
}
