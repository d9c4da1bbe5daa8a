/*
 * Holds one boolean, fixed at construction and read through getEnabled.
 */
package com.jallalor.mds.pay;

public class BooleanHolder {

    private boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
