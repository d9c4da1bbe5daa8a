/*
 * A single request for a technician's certification info from a URL.
 */
package com.jallalor.mds.sdk.file.presenter;

public interface CertifiedInfoContract {
    void getCertifiedInfo(String url);
}
