/*
 * Holds one Activity in a static field; setCurrentActivity replaces it, and both getters return
 * it, null until the first set.
 */
package com.jallalor.mds.sdk.util3;

import android.app.Activity;

/**
 * The activity in front, which every screen sets when it resumes; it is the context that dialogs
 * and services use.
 */
public class AppContext {

    private static Activity currentActivity;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Activity getContext() {
        return currentActivity;
    }
}
