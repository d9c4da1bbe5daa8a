// Stands in for the request-body cipher of the crypto library the app bundled (no registry serves
// it): a parameter is AES/CBC/PKCS5 encrypted with the PBKDF2 key of CryptoUtils (password, salt,
// IV and iterations as the interceptor passes them); text goes out as Base64.
package security.crypto.codec.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

public class DataStreamCallback {

    public static String encryptString(String data, String password, String salt, String iv, int iterations) {
        byte[] encrypted = encryptBytes(data.getBytes(StandardCharsets.UTF_8), password, salt, iv, iterations);
        return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static byte[] encryptBytes(byte[] data, String password, String salt, String iv, int iterations) {
        try {
            return CryptoUtils.cipher(Cipher.ENCRYPT_MODE, data, password, salt, iv, iterations);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
