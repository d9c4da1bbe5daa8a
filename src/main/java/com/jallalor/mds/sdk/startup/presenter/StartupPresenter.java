package com.jallalor.mds.sdk.startup.presenter;

public class StartupPresenter {
}
