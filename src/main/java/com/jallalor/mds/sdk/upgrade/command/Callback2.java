/*
 * Callback with one no-argument method, used to signal that some work has finished.
 */
package com.jallalor.mds.sdk.upgrade.command;

public interface Callback2 {

    void onFinish();
}
