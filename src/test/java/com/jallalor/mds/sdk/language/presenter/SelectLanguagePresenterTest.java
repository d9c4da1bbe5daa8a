package com.jallalor.mds.sdk.language.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jallalor.mds.activity.SplashActivity;
import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The stored language applied to each screen as it is created (ActivityBase.onCreate ->
 * SelectLanguagePresenterImpl), here on the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectLanguagePresenterTest {

    @After
    public void tearDown() {
        // the next test has the language of a new install: Chinese
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file").setAppLanguage(0);
        StrTableUtils.language = "zh_CN";
    }

    private Locale localeOfScreenWith(int languageId) {
        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file");
        prefs.setAppVersionCode(238);
        prefs.setAppLanguage(languageId);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void englishSettingGivesEnglishScreens() {
        assertEquals("en", localeOfScreenWith(1).getLanguage());
        // menus and vehicle names are translated into the same language
        assertEquals("en_US", StrTableUtils.language);
    }

    @Test
    public void chineseAndUnknownSettingsGiveSimplifiedChinese() {
        assertEquals(Locale.SIMPLIFIED_CHINESE, localeOfScreenWith(0));
        assertEquals(Locale.SIMPLIFIED_CHINESE, localeOfScreenWith(7));
        assertEquals("zh_CN", StrTableUtils.language);
    }
}
