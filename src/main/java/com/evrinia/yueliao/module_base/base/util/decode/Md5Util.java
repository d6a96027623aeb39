/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16 digest bytes as 32 lowercase hex
 * digits.
 */
package com.evrinia.yueliao.module_base.base.util.decode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class Md5Util {

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制；null 按 "" 计算
     */
    public static String toMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble first. Masking with 0xF undoes the sign extension of negative bytes
                // and keeps leading zeros: 0x0A gives "0a", and the byte 0xF3 (-13) gives "f3".
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so the checked exception is rethrown
            // unchecked and callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
