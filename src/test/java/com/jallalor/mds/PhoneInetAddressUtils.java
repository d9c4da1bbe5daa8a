/*
 * Replaces Android's numeric-address check on API 29 and later, so that only a literal IP parses
 * and a host name gets null.
 */
package com.jallalor.mds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;

/**
 * The host's part for the start: Android's numeric-address check, which takes a literal IP address only, where
 * Robolectric's takes any name it can resolve. The OSS SDK asks it of its endpoint: a host name taken for an IP
 * makes it send a request without a Host header, and the profile photos never go up.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
public class PhoneInetAddressUtils {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        try {
            return address.matches("[0-9.]+") || address.contains(":") ? InetAddress.getByName(address) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
