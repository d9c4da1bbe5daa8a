/*
 * Carries a refresh type that can only be set here; there is no getter.
 */
package com.jallalor.mds.sdk.repairdata.model;

public class TypeGetDocumentResponse {
    private int refreshType;

    public void setRefreshType(int refreshType) {
        this.refreshType = refreshType;
    }
}
