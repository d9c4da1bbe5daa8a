package com.jallalor.mds.sdk.language.presenter;

public interface SelectLanguagePresenter {
}
