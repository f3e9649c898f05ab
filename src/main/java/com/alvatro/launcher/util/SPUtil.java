/*
 * Reads and writes string values in the private "LAUNCHER" preferences file, reopening it by name
 * on every call so values saved by set are visible to both get overloads; the constants name the
 * keys stored there.
 */
package com.alvatro.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    public static final String SPKEY = "LAUNCHER";
    public static final String IP = "IP";
    public static final String AUTOSTART = "AUTOSTART";
    public static final String UNSTALLAPK = "UNSTALLAPK";
	
	
    public static String get(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(SPKEY, Context.MODE_PRIVATE);
        String value = preferences.getString(key, "");
        return value;
    }

    public static String get(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(SPKEY, Context.MODE_PRIVATE);
        String value = preferences.getString(key, defaultValue);
        // A stored value that is empty or only whitespace counts as unset, so "  " returns
        // defaultValue rather than the blanks.
        if (value.trim().length() == 0) {
            return defaultValue;
        } else {
            return value;
        }
    }

    public static void set(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(SPKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is persisted before set returns.
        editor.commit();
    }
}
