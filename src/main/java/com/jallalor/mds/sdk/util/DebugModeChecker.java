/*
 * Keeps a lazily created singleton whose debug flag is set by checkDebugFile from a marker file
 * and reported inverted by isReleaseMode, which returns true until a check finds the file.
 */
package com.jallalor.mds.sdk.util;

import java.io.File;

/**
 * 调试模式检测工具类
 * 检测是否存在调试标志文件以决定发布/调试模式
 */
public class DebugModeChecker {
    private static DebugModeChecker mudu;
    private boolean isDebug = false;

    private DebugModeChecker() {}

    public static DebugModeChecker getInstance() {
        if (mudu == null) {
            synchronized (DebugModeChecker.class) {
                if (mudu == null) {
                    mudu = new DebugModeChecker();
                }
            }
        }
        return mudu;
    }

    public boolean checkDebugFile(String basePath) {
        File f = new File(basePath, "Car_Type_Num_Debug.txt");
        // A directory with that name counts as absent. Each call replaces the earlier result, so
        // the flag reflects the most recent basePath checked.
        isDebug = f.exists() && f.isFile();
        return isDebug;
    }

    public boolean isReleaseMode() {
        return !isDebug;
    }
}
