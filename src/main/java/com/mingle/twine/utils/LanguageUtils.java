package com.mingle.twine.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The app's language.
 */
public class LanguageUtils {
    private static final String PREFS = "twine_language";
    private static final String LANGUAGE = "language";

    /** The language code chosen in the app, else the phone's. */
    public static String getLanguageFromPreference(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LANGUAGE, Locale.getDefault().getLanguage());
    }
}
