package com.jallalor.mds.sdk.util;

/**
 * The app's encrypted resources (database keys, menus, configuration, authorisation) are not
 * decoded in this build: the cipher calls fail, an encrypted name counts as encrypted, and no
 * authorisation can be confirmed.
 */
public class AesUtil {

    public static String decryptAes(byte[] data, String iv) {
        throw new UnsupportedOperationException("encrypted resources are not decoded in this build");
    }

    public static String decrypt(byte[] data, String iv) {
        return decryptAes(data, iv);
    }

    public static byte[] encryptAes(String text, String key) {
        throw new UnsupportedOperationException("encrypted resources are not written in this build");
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
