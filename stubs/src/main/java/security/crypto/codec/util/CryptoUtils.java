// Stands in for the resource cipher library the app bundled (no registry serves it): downloaded
// resource packages are AES/CBC/PKCS5 with a key that PBKDF2-HmacSHA1 derives from the password
// and salt the caller passes (iterations as passed), and the caller's IV text (first 16 bytes).
package security.crypto.codec.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static byte[] decrypt(byte[] data, String password, String salt, String iv, int iterations) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, data, password, salt, iv, iterations);
    }

    /** Text form: data is the Base64 of the cipher text; gives the plain text, or null when it cannot be decrypted. */
    public static String decrypt(String data, String password, String salt, String iv, int iterations) {
        try {
            return new String(decrypt(Base64.getMimeDecoder().decode(data), password, salt, iv, iterations), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encrypt(byte[] data, String password, String salt, String iv, int iterations) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, data, password, salt, iv, iterations);
    }

    static byte[] cipher(int mode, byte[] data, String password, String salt, String iv, int iterations) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(deriveKey(password, salt, iterations), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return cipher.doFinal(data);
    }

    static byte[] deriveKey(String password, String salt, int iterations) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterations, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }
}
