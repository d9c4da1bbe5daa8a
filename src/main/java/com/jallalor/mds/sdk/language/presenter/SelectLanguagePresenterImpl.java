/*
 * Applies the saved app language both to a context's resources and to the shared StrTableUtils
 * language setting, so resource lookups and string tables use the same language.
 */
package com.jallalor.mds.sdk.language.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jallalor.mds.sdk.menu.StrTableUtils;
import com.jallalor.mds.sdk.model.AppLanguage;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import java.util.Locale;

public class SelectLanguagePresenterImpl implements SelectLanguagePresenter {
    /**
     * The resources of this context are the ones whose configuration is changed.
     */
    private Context context;

    public SelectLanguagePresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void applyLanguage(PreferenceStore sharedFileUtils) {
        // Chinese (id 0, also the fallback of an unknown id) is simplified Chinese; English is English.
        Locale locale = AppLanguage.getAppLanguageById(sharedFileUtils.getAppLanguage()) == AppLanguage.ENGLISH
                ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        // The configuration is changed in place and then pushed back with updateConfiguration, so
        // later resource lookups through this context use the new locale.
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // Reference comparison is enough because locale is always one of the two constants chosen
        // above: English gives "en_US" and anything else gives "zh_CN".
        StrTableUtils.language = locale == Locale.ENGLISH ? "en_US" : "zh_CN";
    }
}
