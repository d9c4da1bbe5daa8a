/*
 * Read-only holder of one boolean flag, which is false until a parser sets it.
 */
package com.jallalor.mds.sdk.protocol;

public class FilterSystemResult {
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
