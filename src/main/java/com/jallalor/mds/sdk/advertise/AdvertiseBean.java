package com.jallalor.mds.sdk.advertise;

public class AdvertiseBean {
}
