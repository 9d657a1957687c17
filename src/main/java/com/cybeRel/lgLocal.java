package com.cybeRel;

import android.content.Context;

import java.util.Locale;

/**
 * The app language chosen by the user ("zh", "en" or "de"), kept with the other local data;
 * English until one is chosen.
 */
public class lgLocal {
    private static final String eLanguageKey = "AppLanguage";

    public static String getLanguage(Context c) {
        // Until a language is saved this returns English's code, so isEn is true and isZh and isDe
        // are false.
        return lgUtil.getDataInLocal(c, eLanguageKey, Locale.ENGLISH.getLanguage());
    }

    public static void setLanguage(Context c, String language) {
        lgUtil.saveDataInLocal(c, eLanguageKey, language);
    }

    public static boolean isZh(Context c) {
        // The match is exact: only a bare code such as "zh" counts, not "zh-CN".
        return Locale.CHINESE.getLanguage().equals(getLanguage(c));
    }

    public static boolean isEn(Context c) {
        return Locale.ENGLISH.getLanguage().equals(getLanguage(c));
    }

    public static boolean isDe(Context c) {
        return Locale.GERMAN.getLanguage().equals(getLanguage(c));
    }
}
