// Stands in for the DES text cipher of the crypto library the app bundled (no registry serves it):
// DES/ECB/PKCS5 with the first 8 bytes of the key text; the cipher text goes out as Base64
// (URL-safe when asked).
package security.crypto.codec.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {

    public static String encrypt(String data, String key, boolean urlSafe) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, urlSafe ? Base64.NO_WRAP | Base64.URL_SAFE : Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
