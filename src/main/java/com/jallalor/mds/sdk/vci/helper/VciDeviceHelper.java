/*
 * Picks the default VCI out of a device list, either one the caller already has or one parsed from
 * the JSON saved in the preference store. Every store-based name ends in
 * getDefaultDevice(PreferenceStore), which reads the text, parses it and hands the list to
 * findDefaultDevice. Every list-based name goes straight to findDefaultDevice. Nothing is cached,
 * so each store call reads and parses the saved text again and sees the latest save at once.
 */
package com.jallalor.mds.sdk.vci.helper;

import android.text.TextUtils;

import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import java.util.List;

/**
 * Finds the default VCI (isdefault 1) of a device list, or of the list saved under USER_VCI.
 * Callers name the same lookups differently; each name below is one of the two.
 */
public class VciDeviceHelper {

    /** The first device flagged default, or null when there is none. */
    public static VciDevice findDefaultDevice(List<VciDevice> devices) {
        if (devices == null) {
            return null;
        }
        for (VciDevice device : devices) {
            // Only exactly 1 counts as default. When several devices carry it, the earliest in
            // list order wins, and an empty list gives null.
            if (device.getIsdefault() == 1) {
                return device;
            }
        }
        return null;
    }

    /** The default device of the saved user VCI list, or null when none is saved. */
    public static VciDevice getDefaultDevice(PreferenceStore store) {
        String json = store.getUserVci();
        // Null or empty saved text gives null before any parse is tried.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A null list from the parse is also handled, since findDefaultDevice returns null for it.
        return findDefaultDevice(GsonUtils.jsonToArrayList(json, VciDevice.class));
    }

    /**
     * Works only on the list passed in; the store is not read.
     */
    public static VciDevice getDefaultDevice(List<VciDevice> devices) {
        return findDefaultDevice(devices);
    }

    public static VciDevice selectDevice(List<VciDevice> devices) {
        return findDefaultDevice(devices);
    }

    public static VciDevice getSavedDevice(PreferenceStore store) {
        return getDefaultDevice(store);
    }

    public static VciDevice loadDefaultDevice(PreferenceStore store) {
        return getDefaultDevice(store);
    }

    public static VciDevice getBoundDevice(PreferenceStore store) {
        return getDefaultDevice(store);
    }

    public static VciDevice findDefaultVci(PreferenceStore store) {
        return getDefaultDevice(store);
    }

    public static VciDevice getVciDevice(PreferenceStore store) {
        return getDefaultDevice(store);
    }

    public static VciDevice getSavedDefaultDevice(PreferenceStore store) {
        return getDefaultDevice(store);
    }

    public static VciDevice getCurrentDevice(PreferenceStore store) {
        return getDefaultDevice(store);
    }

    public static VciDevice findDevice(PreferenceStore store) {
        return getDefaultDevice(store);
    }

    public static VciDevice getDefaultVci(PreferenceStore store) {
        return getDefaultDevice(store);
    }
}
