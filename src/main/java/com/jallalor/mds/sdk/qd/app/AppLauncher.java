package com.jallalor.mds.sdk.qd.app;

public class AppLauncher {
}
