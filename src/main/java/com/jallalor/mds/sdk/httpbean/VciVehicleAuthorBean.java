/*
 * One device serial together with the list of vehicle strings that belong to it.
 */
package com.jallalor.mds.sdk.httpbean;

import java.util.List;

public class VciVehicleAuthorBean {
    private String vcisn;
    private List<String> content;

    public String getVcisn() {
        return vcisn;
    }

    public List<String> getContent() {
        return content;
    }
}
