/*
 * Decrypts data with AesUtil.cipher using AppConfig.aesKey and the given IV, then writes the
 * result to path. Every failure is only logged.
 */
package com.jallalor.mds.sdk.util;

import com.jallalor.mds.sdk.config.AppConfig;

import java.io.FileOutputStream;

import javax.crypto.Cipher;

/**
 * Decrypts a downloaded program file (AES, see AesUtil) and writes it to path.
 */
public class AesFileWriter {

    public static void decryptToFile(String iv, String path, byte[] data) {
        // The stream opens before decryption runs, so a failed decrypt leaves an empty file at
        // path.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(AesUtil.cipher(Cipher.DECRYPT_MODE, data, AppConfig.aesKey, iv));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
