/*
 * A lazily made singleton that stores a brand path and a VCI key, both set by the caller.
 */
package com.jallalor.mds.sdk.util;

/**
 * The brand resource folder being diagnosed and the key of the VCI configuration loaded for it.
 */
public class ResourcePathManager {

    private static ResourcePathManager instance;
    private String brandPath;
    private String vciKey;

    /**
     * synchronized so that two threads calling at once still share a single instance.
     */
    public static synchronized ResourcePathManager getInstance() {
        if (instance == null) {
            instance = new ResourcePathManager();
        }
        return instance;
    }

    public void loadBrandPath(String brandPath) {
        this.brandPath = brandPath;
    }

    public void setVciKey(String vciKey) {
        this.vciKey = vciKey;
    }
}
