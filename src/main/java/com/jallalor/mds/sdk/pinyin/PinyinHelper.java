/*
 * Provides one shared converter, created on first use under the class lock, so the transliterator
 * is built only once.
 */
package com.jallalor.mds.sdk.pinyin;

import android.icu.text.Transliterator;

/**
 * Chinese text to pinyin without tones, through the platform's Han-Latin transliterator:
 * "大众" gives "da zhong"; other text stays as it is.
 */
public class PinyinHelper {

    private static PinyinHelper instance;
    /**
     * Latin-ASCII runs after Han-Latin and strips the tone marks Han-Latin adds, leaving plain
     * ASCII letters.
     */
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    public String toPinyin(String text) {
        return text == null ? "" : transliterator.transliterate(text);
    }

    public String getPinyin(String text) {
        return toPinyin(text);
    }
}
