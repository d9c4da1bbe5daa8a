/*
 * A brand entry from the brand-list reply; it carries only a name.
 */
package com.jallalor.mds.sdk.technicalbean;

public class BrandInfo {
    private String name;

    public String getName() {
        return name;
    }
}
