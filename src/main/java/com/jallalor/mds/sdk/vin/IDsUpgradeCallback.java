/*
 * Two calls: the count of work done against the total, and an end signal.
 */
package com.jallalor.mds.sdk.vin;

/**
 * Progress of the resource upgrade: packages done of total.
 */
public interface IDsUpgradeCallback {

    void progress(int currentCount, int totalCount);

    void onFinish();
}
