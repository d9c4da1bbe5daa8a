/*
 * Declares the one operation a language presenter offers: applying the saved app language to
 * resources.
 */
package com.jallalor.mds.sdk.language.presenter;

import com.jallalor.mds.sdk.util3.PreferenceStore;

public interface SelectLanguagePresenter {

    /**
     * Sets the locale of the screen's resources to the language stored in the settings.
     */
    void applyLanguage(PreferenceStore sharedFileUtils);
}
