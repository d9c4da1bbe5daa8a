/*
 * Compares dotted version strings that carry a one-character prefix, and finds the newest stored
 * version for a vehicle menu. isOlderThan drops the prefix and compares the dotted parts
 * numerically from left to right. getMaxVersionForMenu passes AppConfig.defaultTitle to
 * findMaxVersion, which scans the rows VehicleDbManager returns for that tag. It returns the max
 * version of the first row whose brand equals the menu caption's Chinese text.
 */
package com.jallalor.mds.sdk.util3;

import android.text.TextUtils;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.database.VehicleDbManager;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.List;

public class VersionUtil {
    public static boolean isOlderThan(String currentVersion, String newVersion) {
        // An empty current version counts as older even when the new one is empty too; an empty
        // new version against a non-empty current one never does.
        if (TextUtils.isEmpty(currentVersion)) {
            return true;
        } else {
            if (TextUtils.isEmpty(newVersion)) {
                return false;
            } else {
                if (currentVersion.equals(newVersion)) {
                    return false;
                } else {
                    boolean isOlder = false;
                    // The first character is skipped unread, so "V1.2" against "X1.2" compares 1.2
                    // with 1.2 and returns false.
                    currentVersion = currentVersion.substring(1, currentVersion.length());
                    newVersion = newVersion.substring(1, newVersion.length());
                    String[] curVers = currentVersion.split("\\.");
                    String[] newVers = newVersion.split("\\.");
                    // The loop follows the new version's parts. "V1.2" against "V1.10" gives 1=1,
                    // then 2<10, so true. "V1.2.0" against "V1.2" ends after two equal parts with
                    // false. "V1.2" against "V1.2.1" finds no third current part and returns true.
                    for (int i = 0; i < newVers.length; i++) {
                        try {
                            int newPart = Integer.valueOf(newVers[i]);
                            if (i < curVers.length) {
                                int curPart = Integer.valueOf(curVers[i]);
                                if (curPart < newPart) {
                                    isOlder = true;
                                    break;
                                } else {
                                    if (curPart > newPart) {
                                        isOlder = false;
                                        break;
                                    }
                                }
                            } else {
                                isOlder = true;
                                break;
                            }
                        } catch (Exception e) {
                            isOlder = true;
                            break;
                        }

                    }
                    return isOlder;
                }
            }
        }
    }

    public static String getMaxVersionForMenu(VehicleMenu vm) {
        return findMaxVersion(vm, AppConfig.defaultTitle);
    }

    public static String findMaxVersion(VehicleMenu vm, String tag) {
        List<VehicleData> vehicles = VehicleDbManager.getInstance().queryByName(tag);
        for (VehicleData vd : vehicles) {
            // The first matching row wins; when no row's brand matches the caption the method
            // returns null, so callers must handle null.
            if (vm.getCaptionStrTable().getStrChinese().equals(vd.getVehicleBrand())) {
                return vd.getMaxver();
            }
        }
        return null;
    }
}
