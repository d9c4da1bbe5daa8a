/*
 * Encrypts the text form of paramMap with AesUtil.encryptAes under AppConfig.aesKey, then writes
 * it through FileUtils2.writeBytes, passing encryptKey with backslashes turned into forward
 * slashes, along with FileLineReader.fileName.
 */
package com.jallalor.mds.sdk.util;

import com.jallalor.mds.sdk.config.AppConfig;

import java.util.Map;

public class ConfigFileWriter {
    public static boolean writeSignedParams(String encryptKey, Map<String, String> paramMap) throws Exception {
        return FileUtils2.writeBytes(AesUtil.encryptAes(paramMap.toString(), AppConfig.aesKey), encryptKey.replace("\\", "/"), FileLineReader.fileName);
    }
}
