// Stands in for the salt helper of the resource cipher library the app bundled (no registry
// serves it): the salt of a resource is the MD5 hex of its version text, upper case when asked.
// The app's callers name that derivation buildSalt, createSalt, generateSaltNum and decode, each
// for the version of the package it decrypts.
package security.crypto.codec.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SaltUtils {

    public static String buildSalt(String version, boolean upperCase) {
        String hex = String.format("%032x", new BigInteger(1, md5(String.valueOf(version).getBytes(StandardCharsets.UTF_8))));
        return upperCase ? hex.toUpperCase() : hex;
    }

    public static String createSalt(String version, boolean upperCase) {
        return buildSalt(version, upperCase);
    }

    public static String generateSaltNum(String version, boolean upperCase) {
        return buildSalt(version, upperCase);
    }

    public static String decode(String version, boolean upperCase) {
        return buildSalt(version, upperCase);
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
