package com.mingle.twine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The languages the app is offered in, and the one chosen on this phone (kept in its settings).
 */
public class LanguageUtils {
    private static final String PREFS = "twine_language";
    private static final String LANGUAGE = "language";
    private static final String[] SUPPORTED_LANGUAGES = {"en", "fr", "es", "pt", "de", "it"};

    /** Language codes; the language screens list them in this order and index results by it. */
    public static String[] getSupportedLanguages() {
        // A copy, so callers can't reorder the shared table that the language screens index by.
        return SUPPORTED_LANGUAGES.clone();
    }

    /** The language's name in that language, e.g. "Français" for "fr". */
    public static String getDisplayName(String language) {
        Locale locale = new Locale(language);
        String name = locale.getDisplayLanguage(locale);
        // An empty name falls back to the code itself. The first letter is capitalised by that
        // language's own rules.
        return name.isEmpty() ? language : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /** The language the app shows: the one chosen in the app, else the phone's. */
    public static String getCurrentLanguage(Context context) {
        String language = prefs(context).getString(LANGUAGE, null);
        // With nothing saved, this is the phone's language, which may not be in
        // SUPPORTED_LANGUAGES.
        return language != null ? language : context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The language chosen in the app, else the phone's. */
    public static String getLanguageFromPreference(Context context) {
        return getCurrentLanguage(context);
    }

    /** Keeps the chosen language on the phone; TwineApplication.updateLanguage applies it. */
    public static void setLanguage(Context context, String language) {
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        prefs(context).edit().putString(LANGUAGE, language).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context, so the preferences don't hold on to a screen.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
