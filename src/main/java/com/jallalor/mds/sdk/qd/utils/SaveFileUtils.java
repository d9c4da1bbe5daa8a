package com.jallalor.mds.sdk.qd.utils;

public class SaveFileUtils {
}
