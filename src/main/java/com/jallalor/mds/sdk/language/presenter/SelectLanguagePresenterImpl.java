package com.jallalor.mds.sdk.language.presenter;

public class SelectLanguagePresenterImpl {
}
