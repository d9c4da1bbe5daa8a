package com.jallalor.mds.sdk.util;

import com.jallalor.mds.sdk.config.AppConfig;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Downloaded vehicle resources (database keys, menus, configuration) are AES/CBC/PKCS5 with
 * AppConfig.aesKey and the IV the caller passes; null when they cannot be decrypted. An encrypted
 * name counts as encrypted, and no authorisation can be confirmed.
 */
public class AesUtil {

    public static String decryptAes(byte[] data, String iv) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, data, AppConfig.aesKey, iv), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static byte[] cipher(int mode, byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return cipher.doFinal(data);
    }

    /** Menu files: the caller passes the key, the IV is AppConfig.aesIv. */
    public static String decrypt(byte[] data, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, data, key, AppConfig.aesIv), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encryptAes(String text, String key) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key, AppConfig.aesIv);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whether the file at path is one of the encrypted ones; every name is taken as encrypted.
     */
    public static boolean isNotUnrpName(String path) {
        return true;
    }

    /**
     * 1: the program at path is not authorised. The authorisation file cannot be read here.
     */
    public static int getAuthStatus(String path) {
        return 1;
    }
}
