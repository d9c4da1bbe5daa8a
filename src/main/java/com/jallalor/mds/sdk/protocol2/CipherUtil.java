/*
 * Decrypts payload bytes for the transfer: readEncryptedFile loads a file and AES-decrypts it
 * using AppConfig.aesIv as the key, and xorDecode reverses a repeating-key XOR in place.
 */
package com.jallalor.mds.sdk.protocol2;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.util3.FileReader;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {
    public static byte[] decryptAes(byte[] encrypted, String key)
    {
        try
        {
            // A null key, or one that is not exactly 16 characters, returns null. The key's UTF-8
            // bytes form the AES key, used in ECB mode with PKCS5 padding, and any failure returns
            // null.
            if (key == null)
            {
                System.out.print("Key为空null");
                return null;
            }


            if (key.length() != 16)
            {
                System.out.print("Key长度不是16位");
                return null;
            }

            byte[] raw = key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

            try {
                byte[] original = cipher.doFinal(encrypted);
                return original;
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex.toString());
            return null;
        }
    }

    public static byte[] readEncryptedFile(String filePath)
    {
        byte[] buff;

        try
        {
            buff = FileReader.readBytes(filePath, "");
            // Any read or decrypt failure gives null rather than an exception, and run turns that
            // null into an empty array.
            buff = decryptAes(buff, AppConfig.aesIv);

            if (buff == null)
            {
                return null;
            }
        }
        catch (Exception ex)
        {
            System.out.println("读取文件内容出错");
            ex.printStackTrace();
            return null;
        }

        return buff;
    }


    // XOR 密钥占位（50 字节）
    private static final byte[] xorKey = new byte[50];

    public static void xorDecode(byte[] buff, int fragmentSize)
    {
        // XORs the first fragmentSize bytes in place with the 50-byte key repeated, so index 53
        // uses key byte 3; fragmentSize must not exceed buff.length.
        for (int i = 0; i < fragmentSize; i++)
        {
            int xorKeyByteIndex = i % xorKey.length;
            byte val1 = buff[i];
            byte xByte = xorKey[xorKeyByteIndex];
            buff[i] = (byte)(val1 ^ xByte);
        }
    }
}
