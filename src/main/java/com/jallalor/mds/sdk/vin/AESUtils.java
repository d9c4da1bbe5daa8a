/*
 * Encrypts text with a fresh salt and IV, packs both in front of the cipher text, and reverses
 * that packing to decrypt. The key for both directions comes from mKeyProvider, which turns the
 * password and that salt into raw key bytes. Text encrypted under one provider therefore decrypts
 * only under the same one. Every failure is logged and returned as null.
 */
package com.jallalor.mds.sdk.vin;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with a key that the key provider derives from a password. The "ByDefault" form is
 * Base64 of salt (16 bytes), IV (16 bytes) and cipher text.
 */
public class AESUtils {

    /**
     * The returned bytes must be a valid AES key length (16, 24 or 32 bytes), or cipher init
     * throws and the caller gets null.
     */
    public interface KeyProvider {
        byte[] getKey(String password, byte[] salt) throws Exception;
    }

    /** PBKDF2-HmacSHA1, 1000 iterations, 256-bit key. */
    public static class PBKDF2SHA1Provider implements KeyProvider {
        @Override
        public byte[] getKey(String password, byte[] salt) throws Exception {
            // 256 bits gives a 32-byte key, so the cipher runs as AES-256. The same password and
            // salt always derive the same key, which is how decryption rebuilds it from the stored
            // salt.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        }
    }

    private KeyProvider mKeyProvider = new PBKDF2SHA1Provider();

    public void setKeyProvider(KeyProvider keyProvider) {
        mKeyProvider = keyProvider;
    }

    public String encryptFromBase64ByDefault(String text, String password) {
        try {
            // A new salt and IV are made on each call, so equal text and password still give
            // different output.
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16];
            byte[] iv = new byte[16];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(mKeyProvider.getKey(password, salt), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // A 5-byte text pads to 16 cipher bytes, giving 48 bytes in all and 64 Base64
            // characters.
            byte[] out = new byte[32 + encrypted.length];
            System.arraycopy(salt, 0, out, 0, 16);
            System.arraycopy(iv, 0, out, 16, 16);
            System.arraycopy(encrypted, 0, out, 32, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String decryptFromBase64ByDefault(String base64, String password) {
        try {
            byte[] in = Base64.decode(base64, Base64.NO_WRAP);
            byte[] salt = new byte[16];
            // Input shorter than 32 bytes makes this copy or the IV read below throw, which
            // returns null.
            System.arraycopy(in, 0, salt, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mKeyProvider.getKey(password, salt), "AES"), new IvParameterSpec(in, 16, 16));
            return new String(cipher.doFinal(in, 32, in.length - 32), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
