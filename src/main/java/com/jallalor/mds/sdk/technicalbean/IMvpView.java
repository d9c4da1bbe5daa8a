package com.jallalor.mds.sdk.technicalbean;

public interface IMvpView {
}
