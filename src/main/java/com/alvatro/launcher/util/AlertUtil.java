/*
 * Shows a message as a short toast using the application context, which needs BaseApp to have been
 * created.
 */
package com.alvatro.launcher.util;

import android.widget.Toast;

import com.alvatro.launcher.activity.BaseApp;

/**
 * Short messages to the user.
 */
public class AlertUtil {
    public static void show(String message) {
        Toast.makeText(BaseApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
