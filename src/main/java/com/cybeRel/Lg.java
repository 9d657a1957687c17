package com.cybeRel;

import android.util.Log;

import java.util.Locale;

/**
 * Log with String.format arguments; without arguments the text is logged as it is.
 */
public class Lg {
    public static void d(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void i(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        // With no args fmt is not parsed, so a text holding '%' logs unchanged; Locale.ENGLISH
        // keeps '.' as the decimal separator.
        return (args.length == 0) ? fmt : String.format(Locale.ENGLISH, fmt, args);
    }
}
