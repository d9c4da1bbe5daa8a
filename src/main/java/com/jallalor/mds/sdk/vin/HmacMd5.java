/*
 * Signs text with HMAC-MD5 over the UTF-8 bytes of key and data, then turns the 16-byte result
 * into 32 hex digits through MD5Utils.toHex.
 */
package com.jallalor.mds.sdk.vin;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 of a request's parameter string, as lower-case hex: the sign of a request.
 */
public class HmacMd5 {

    public static String encode(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return MD5Utils.toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
