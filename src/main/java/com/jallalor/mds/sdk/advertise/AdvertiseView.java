/*
 * One callback per outcome: the advertisement on success, a text on error.
 */
package com.jallalor.mds.sdk.advertise;

/**
 * Gets the advertisement of the home screen, or the error text when there is none.
 */
public interface AdvertiseView {

    void getAdvertiseSuccess(AdvertiseBean.Advertise advertise);

    void getAdvertiseErr(String err);
}
