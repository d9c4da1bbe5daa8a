/*
 * Builds a string of the given length, drawing each character uniformly from the 62 letters and
 * digits with one shared SecureRandom.
 */
package com.jallalor.mds.sdk.vin;

import java.security.SecureRandom;

/**
 * Random letters and digits, such as the ranstr of a signed request.
 */
public class RandomUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A length of 0 gives an empty string, and a negative length throws from the StringBuilder
     * constructor.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
