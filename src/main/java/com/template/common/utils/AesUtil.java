/*
 * Encrypts text to bytes and renders them as uppercase hex, and reverses that: encrypt then
 * parseByte2HexStr give the text form, and parseHexStr2Byte then decrypt recover the original.
 * Both cipher methods build the key through keySpec, so each side must use the same key string and
 * keyLen. Failures differ: encryption throws, while decryption and hex parsing return empty
 * values.
 */
package com.template.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * AES 加解密(十六进制文本): 微信扫码登录的 state
 */
public class AesUtil {

    /**
     * @param keyLen 密钥字节数(16/24/32)
     */
    public static byte[] encrypt(String content, String key, int keyLen) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key, keyLen));
            return cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // An unsupported keyLen, such as 10, makes init fail and surfaces here as
            // IllegalStateException.
            throw new IllegalStateException("加密失败", e);
        }
    }

    /**
     * 解密失败时返回空串
     */
    public static String decrypt(byte[] content, String key, int keyLen) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key, keyLen));
            return new String(cipher.doFinal(content), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String parseByte2HexStr(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buf) {
            // Masking with 0xFF turns the byte into 0..255, so -1 prints as FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 非十六进制文本返回空数组
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        // Odd length or non-hex characters, such as "ABC", fail this check.
        if (!hexStr.matches("([0-9a-fA-F]{2})*")) {
            return new byte[0];
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    private static SecretKeySpec keySpec(String key, int keyLen) {
        // Arrays.copyOf pads with zero bytes or truncates to keyLen: key "abc" with keyLen 16
        // gives its 3 bytes followed by 13 zeros.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), keyLen), "AES");
    }
}
