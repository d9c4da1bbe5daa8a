/*
 * Builds Intents with custom action strings and extras for device-level operations such as
 * screenshots, package install and removal, app monitoring, scheduled power on and off, and time
 * setting. Each method only creates and fills the Intent and does not send it.
 */
package com.jallalor.mds.sdk.util;

import android.content.Intent;

import java.io.File;

/**
 * Intent 工厂类，提供各种系统操作的 Intent 构建
 */
public class IntentFactory {
    
    /**
     * 截图 Intent
     */
    public static Intent buildScreenshotIntent(String path, String fileName) {
        // A trailing separator and a .png suffix are added only when missing, so ("/sdcard/shots",
        // "a") and ("/sdcard/shots/", "a.png") both give "/sdcard/shots/a.png".
        Intent intent = new Intent("android.intent.action.screenshoot");
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        if (!fileName.endsWith(".png")) {
            fileName += ".png";
        }
        intent.putExtra("path", path + fileName);
        return intent;
    }
    
    /**
     * 安装应用 Intent
     */
    public static Intent buildInstallIntent(String path) {
        Intent intent = new Intent("android.intent.action.apkinstall");
        intent.putExtra("path", path);
        return intent;
    }
    
    /**
     * App 监控 Intent
     */
    public static Intent buildAppMonitorIntent(String packageName, boolean selfStarting, 
            boolean hasPeriod, int period) {
        Intent intent = new Intent("android.q-zheng.action.APPMONITOR");
        intent.putExtra("package_name", packageName);
        intent.putExtra("self_starting", selfStarting);
        // Without hasPeriod the Intent carries no period extra at all, rather than 0.
        if (hasPeriod) {
            intent.putExtra("period", period);
        }
        return intent;
    }
    
    /**
     * 开关机 Intent
     */
    public static Intent buildPowerOnOffIntent(int[] closeTime, int[] openTime, boolean enable) {
        Intent intent = new Intent("android.intent.action.setpoweronoff");
        // Both arrays must have exactly five elements; otherwise the action is returned with no
        // extras, not even the enable flag.
        if (closeTime != null && closeTime.length == 5 && openTime != null && openTime.length == 5) {
            // openTime goes under "timeon" and closeTime under "timeoff", the reverse of the
            // parameter order.
            intent.putExtra("timeon", openTime);
            intent.putExtra("timeoff", closeTime);
            intent.putExtra("enable", enable);
        }
        return intent;
    }
    
    /**
     * 导航栏 Intent
     */
    public static Intent buildNavigationBarIntent(boolean isRemove) {
        // true selects the remove action and false the add action; neither carries extras.
        return new Intent(isRemove ? "rk.android.remove_navigationbar" 
                : "rk.android.add_navigationbar");
    }
    
    /**
     * 重启 Intent
     */
    public static Intent buildRebootIntent() {
        return new Intent("android.intent.action.reboot");
    }
    
    /**
     * 设置时间 Intent
     */
    public static Intent buildSetTimeIntent(int[] timeArray, boolean using24) {
        Intent intent = new Intent("android.intent.action.settime");
        // timeArray must have six elements or no extras are added, and using24 travels under the
        // key "enable".
        if (timeArray != null && timeArray.length == 6) {
            intent.putExtra("settime", timeArray);
            intent.putExtra("enable", using24);
        }
        return intent;
    }
    
    /**
     * 关机 Intent
     */
    public static Intent buildShutdownIntent() {
        return new Intent("android.intent.action.shutdown");
    }
    
    /**
     * 休眠 Intent
     */
    public static Intent buildSleepIntent() {
        return new Intent("android.intent.action.sleep");
    }
    
    /**
     * 卸载应用 Intent
     */
    public static Intent buildUninstallIntent(String packageName) {
        Intent intent = new Intent("android.intent.action.apkuninstall");
        // The name goes under the key "package", unlike "package_name" in buildAppMonitorIntent.
        intent.putExtra("package", packageName);
        return intent;
    }
    
    /**
     * 唤醒 Intent
     */
    public static Intent buildWakeupIntent() {
        return new Intent("android.intent.action.wakeup");
    }
}
