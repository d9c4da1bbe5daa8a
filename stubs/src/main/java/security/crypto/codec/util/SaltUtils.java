// Stands in for the salt helper of the resource cipher library the app bundled (no registry
// serves it): the salt of a resource is the MD5 hex of its version text, upper case when asked.
package security.crypto.codec.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SaltUtils {

    public static String buildSalt(String version, boolean upperCase) {
        String hex = com.jallalor.mds.sdk.util3.HexUtils.encode(md5(String.valueOf(version).getBytes(StandardCharsets.UTF_8)));
        return upperCase ? hex.toUpperCase() : hex.toLowerCase();
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
