/*
 * Saves and loads strings in a separate private preferences file named "BleHeart", so its keys
 * never collide with those in the "LAUNCHER" file.
 */
package com.alvatro.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ClassName: SharedPreferencesUtil <br/>
 * Function: 封装SharedPreferencesUtil<br/>
 */
public class SharedPreferencesUtil {
    private final static String PREFRENCES = "BleHeart";

    /**
     * set: 把信息保存到SharedPreferences中<br/>
     */
    public static void set(Context context, String key, String value) {
        SharedPreferences shared = context.getSharedPreferences(
                PREFRENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        // commit blocks until the write finishes, so a following get sees the new value.
        editor.commit();

    }


    /**
     * get: 得到SharedPreferences的值<br/>
     */
    public static String get(Context context, String key) {
        SharedPreferences shared = context.getSharedPreferences(
                PREFRENCES, Context.MODE_PRIVATE);

        // A missing key yields an empty string, not null.
        return shared.getString(key, "");
    }
}
