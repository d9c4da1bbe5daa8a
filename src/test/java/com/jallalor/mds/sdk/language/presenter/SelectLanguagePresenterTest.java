/*
 * Tests store a language id in the shared_file preferences and build a screen, then read its
 * locale and StrTableUtils.language. Both the preferences and the static language outlive a test,
 * so tearDown restores Chinese for the next one.
 */
package com.jallalor.mds.sdk.language.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.SplashActivity;
import com.jallalor.mds.dialog.SelectLanguageDialog;
import com.jallalor.mds.hjgc60.R;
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

    /**
     * Only create() runs on the screen, and the first locale of its configuration is returned.
     */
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
        // Id 7 matches no language and falls back to simplified Chinese, like 0.
        assertEquals(Locale.SIMPLIFIED_CHINESE, localeOfScreenWith(7));
        assertEquals("zh_CN", StrTableUtils.language);
    }

    /** The language screen's choice (its list row), then the next screen's texts (values-en for English). */
    private String loginButtonAfterChoosing(int row) {
        // The item click uses the adapter's own view for the row, with the row as both position
        // and id.
        ListView list = Robolectric.buildActivity(SelectLanguageDialog.class).setup().get().findViewById(R.id.language_list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return ((TextView) login.findViewById(R.id.btLogin)).getText().toString();
    }

    @Test
    public void languageScreenTurnsTheScreensEnglishAndBackToChinese() {
        // English comes first and Chinese second, so the second call shows the setting switches
        // back.
        assertEquals("Log in", loginButtonAfterChoosing(1));
        assertEquals("登录", loginButtonAfterChoosing(0));
    }
}
