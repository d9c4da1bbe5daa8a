package com.jallalor.mds.sdk.protocol;

public class ActiveEcuCache {

    public static String listCache;  // GEN
}
