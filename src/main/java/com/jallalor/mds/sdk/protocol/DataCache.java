/*
 * Process-wide static maps holding navigation lists and byte vectors by string key. Only
 * defaultCache starts as a map; listCache and byteCache stay null until assigned outside this
 * class. The clear and get helpers therefore check for null, and the getters return null both for
 * a missing map and for a missing key.
 */
package com.jallalor.mds.sdk.protocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DataCache {
    //导航缓存
    public static Map<String, List<String>> listCache = null;
    //业务缓存
    public static Map<String, Vector<Byte>> byteCache;
    //公共缓存
    public static Map<String, Vector<Byte>> defaultCache = new HashMap<>();

    /**
     * 清空业务缓存
     */
    public static void clearByteCache() {
        if (byteCache != null) {
            byteCache.clear();
        }
    }

    /**
     * 清空导航缓存
     */
    public static void clearListCache() {
        if (listCache != null) {
            listCache.clear();
        }
    }

    public static  Vector<Byte> getBytes(String key) {
        if (byteCache == null) {
            return null;
        }

        return byteCache.get(key);
    }

    public static  Vector<Byte> getDefaultBytes(String key) {
        if (defaultCache == null) {
            return null;
        }

        return defaultCache.get(key);
    }

}
