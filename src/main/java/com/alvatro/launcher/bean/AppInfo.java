/*
 * Holds one grid cell's data: package, label, icon and two flags, plus a child list used when the
 * entry is a folder. AppUtil.getPkgListNew fills package, label, icon and the system flag; folder
 * and child stay unset unless the caller sets them.
 */
package com.alvatro.launcher.bean;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One grid entry: a launchable app, a built-in entry or a folder holding child entries.
 */
public class AppInfo {
    private String packageName;
    private String appName;
    private Drawable appIcon;
    /**
     * Set from the application's FLAG_SYSTEM bit when the list is built.
     */
    private boolean system;
    /**
     * Nothing here ties this flag to child; a folder entry needs both set.
     */
    private boolean folder;
    /**
     * Null until set, including for every entry built by getPkgListNew.
     */
    private List<AppInfo> child;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public List<AppInfo> getChild() {
        return child;
    }

    public void setChild(List<AppInfo> child) {
        this.child = child;
    }
}
