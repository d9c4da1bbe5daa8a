/*
 * UUID.toString has 36 characters with four dashes, so dropping them leaves 32 hex digits, fresh
 * on every call.
 */
package com.jallalor.mds.sdk.util;

import java.util.UUID;

/**
 * Random request ids: a UUID without dashes.
 */
public class IdGenerator {

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
