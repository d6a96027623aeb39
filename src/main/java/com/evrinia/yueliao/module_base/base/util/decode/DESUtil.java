package com.evrinia.yueliao.module_base.base.util.decode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 消息内容的 DES 加解密（DES/CBC/PKCS5Padding）。The key and the IV are the first 8 bytes of
 * the given key text; the cipher text travels as Base64 without line breaks.
 */
public class DESUtil {

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    /**
     * 加密，返回 Base64 文字
     */
    public static String encryptDES(String content, String key) throws Exception {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 解密 encryptDES 得到的 Base64 文字
     */
    public static String decryptDES(String content, String key) throws Exception {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key);
        byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher createCipher(int mode, String key) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // DESKeySpec reads the first 8 bytes; the MD5 keys used by the chat are 32 chars long.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(keyBytes, 8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey, iv);
        return cipher;
    }
}
