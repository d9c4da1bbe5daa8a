package com.jallalor.mds.sdk.protocol;

public class JsonFunctionType {

    public static String DYNAMIC_MENU;  // GEN

    public static String RELOAD_PATH;  // GEN
}
