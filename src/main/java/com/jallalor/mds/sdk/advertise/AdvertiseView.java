package com.jallalor.mds.sdk.advertise;

public interface AdvertiseView {
}
