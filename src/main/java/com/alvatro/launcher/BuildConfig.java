package com.alvatro.launcher;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.alvatro.launcher";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "app";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "v1.0.7.release";
}
