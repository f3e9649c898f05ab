package com.alvatro.launcher.util;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alvatro.launcher.activity.BaseApp;
import com.alvatro.launcher.activity.WebActivity;
import com.alvatro.launcher.bean.AppInfo;
import com.alvatro.launcher.service.MyAccessibilityService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starting apps and screens, the installed-app list, system bars, clock, keys and reboot. Several of
 * these need the launcher to run as a system app (see README).
 */
public class AppUtil {

    /**
     * Hides the status bar and the navigation bar of the activity.
     */
    public static void closeBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideBottomUIMenu(activity);
    }

    /**
     * Immersive mode: the system bars stay hidden until swiped in. Does nothing without an activity.
     */
    public static void hideBottomUIMenu(Activity activity) {
        if (activity == null) return;
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * One entry per package with a launcher activity, in the package manager's order.
     */
    public static List<AppInfo> getPkgListNew() {
        PackageManager pm = BaseApp.getAppContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            ApplicationInfo app = resolveInfo.activityInfo.applicationInfo;
            if (!seen.add(app.packageName)) continue;
            AppInfo info = new AppInfo();
            info.setPackageName(app.packageName);
            info.setAppName(app.loadLabel(pm).toString());
            info.setAppIcon(app.loadIcon(pm));
            info.setSystem((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            list.add(info);
        }
        return list;
    }

    /**
     * Sends the key to the app in front. Instrumentation may not inject from the main thread.
     */
    public static void keyDown(final int keyCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new Instrumentation().sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Launches the package stored under AUTOSTART; nothing when none is stored.
     */
    public static void openMainApp(Context context) {
        String packageName = SPUtil.get(context, SPUtil.AUTOSTART);
        if (!TextUtils.isEmpty(packageName)) startApp(context, packageName);
    }

    public static void rebootSystem() {
        ((PowerManager) BaseApp.getAppContext().getSystemService(Context.POWER_SERVICE)).reboot(null);
    }

    /**
     * Sets the system clock; false when the system refuses.
     */
    public static boolean setSysDate(Date date) {
        return SystemClock.setCurrentTimeMillis(date.getTime());
    }

    /**
     * Starts the package's launch activity; nothing when it is not installed.
     */
    public static void startApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the given activity of the system settings app.
     */
    public static void toSystemSet(Context context, String className) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", className));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the url in the in-app WebActivity under the given title.
     */
    public static void toWeb(String url, String title) {
        Intent intent = new Intent(BaseApp.getAppContext(), WebActivity.class);
        intent.putExtra(WebActivity.URL, url);
        intent.putExtra(WebActivity.TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.getAppContext().startActivity(intent);
    }

    /**
     * The package in front as MyAccessibilityService last saw it; null before any event.
     */
    public static String topPackage() {
        return MyAccessibilityService.topPackage;
    }

    /**
     * The system's uninstall dialog for the package.
     */
    public static void uninstallApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
