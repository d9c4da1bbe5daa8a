/*
 * Holds the single detector instance, created lazily under double-checked locking; the private
 * constructor prevents other instances.
 */
package com.jallalor.mds.sdk.detector;

public class ObdDetector extends BaseDetector {

    private ObdDetector() {
    }

    private static ObdDetector instance;

    public static ObdDetector getInstance() {
        if (instance == null) {
            synchronized (ObdDetector.class) {
                if (instance == null) {
                    instance = new ObdDetector();
                }
            }
        }
        return instance;
    }
}
