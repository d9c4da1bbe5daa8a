/*
 * Device language, captured once at class load from the default locale.
 */
package com.jallalor.mds.sdk.system.locale;

import java.util.Locale;

/**
 * Language of the device, as "zh_CN" or "en_US".
 */
public class LanguageConfig {

    public static String language = Locale.getDefault().toString();
}
