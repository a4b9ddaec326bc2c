/*
 * Encrypts strings with DES in ECB mode with PKCS5 padding, returns Base64 text and can reverse
 * it; a new Cipher is built for each call.
 */
package com.ixvoro.lvyeyuan_wlgz_ckzd.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * SharedPreferences 中数据的 DES 加密/解密
 */
public class DESUtil {

    private static final String KEY = "wlgzckzd";

    private static Cipher getCipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 bytes of the key bytes as the DES key.
        cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }

    public static String encode(String data) throws Exception {
        // Padding rounds up to whole 8-byte blocks: 3 input bytes give 8 cipher bytes, which
        // become 12 Base64 characters.
        byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decode(String data) throws Exception {
        // Input must be NO_WRAP Base64 as produced by encode; bad Base64, padding or key errors
        // are thrown to the caller.
        byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
