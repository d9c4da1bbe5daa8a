/*
 * AES helpers built on one core, cipher, plus checks on marker files in a package folder.
 * decryptAes uses the fixed key with the caller's IV, while decrypt and encryptAes use the
 * caller's key with the fixed IV; all three return null on any failure instead of throwing.
 * isNotUnrpName and getAuthStatus look only for Car_Type_Num.txt, Car_Type_Num_Debug.txt and
 * authentication.txt.
 */
package com.jallalor.mds.sdk.util;

import com.jallalor.mds.sdk.config.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Downloaded vehicle resources (database keys, menus, configuration) are AES/CBC/PKCS5 with
 * AppConfig.aesKey and the IV the caller passes; null when they cannot be decrypted.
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
        // The key and IV are taken as UTF-8 bytes, then cut or zero-padded to exactly 16 bytes, so
        // this is always AES-128. A 10-byte key gets 6 zero bytes added and a 20-byte key keeps
        // only its first 16. Multibyte characters count by their bytes, not by characters.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        // With a wrong key, decryption usually fails its padding check here. The public wrappers
        // turn that failure into null.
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
            // encryptAes and decrypt share AppConfig.aesIv, so decrypt(encryptAes(text, k), k)
            // gives back text.
            return cipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key, AppConfig.aesIv);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Whether the file at path is read encrypted: every file of a downloaded package is, except
     * in a package made plain by the debug file DebugModeChecker reads (Car_Type_Num_Debug.txt)
     * in its folder or one above.
     */
    public static boolean isNotUnrpName(String path) {
        // Walks from the file's folder up to the root. For /a/b/c.txt it checks /a/b, then /a,
        // then /, and the first debug file found returns false.
        for (File dir = new File(path).getParentFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, "Car_Type_Num_Debug.txt").isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 1 when the folder at path holds a downloaded vehicle program (Car_Type_Num.txt, no debug
     * file) that has no authentication file, the secret its download stores beside it
     * (DownloadTask.createAuthenticationFile); else 0.
     */
    public static int getAuthStatus(String path) {
        File dir = new File(path);
        // Examples: a folder with only Car_Type_Num.txt gives 1. Adding authentication.txt or the
        // debug file gives 0. An empty folder, or a path that does not exist, gives 0.
        boolean downloaded = new File(dir, "Car_Type_Num.txt").isFile() && !new File(dir, "Car_Type_Num_Debug.txt").isFile();
        return downloaded && !new File(dir, "authentication.txt").isFile() ? 1 : 0;
    }
}
