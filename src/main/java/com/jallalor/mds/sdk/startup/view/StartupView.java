package com.jallalor.mds.sdk.startup.view;

public interface StartupView {
}
