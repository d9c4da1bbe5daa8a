package com.jallalor.mds.sdk.util;

/**
 * Writing decrypted program files is not done in this build; see AesUtil.
 */
public class AesFileWriter {

    public static void decryptToFile(String iv, String path, byte[] data) {
        throw new UnsupportedOperationException("encrypted resources are not decoded in this build");
    }
}
