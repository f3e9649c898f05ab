package com.alvatro.launcher.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes each uncaught exception with its stack trace to files/crash.log, then hands it to the
 * handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String LOG_FILE = "crash.log";
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Installs this as the default handler; called again it keeps the first previous handler.
     */
    public void init(Context context) {
        this.context = context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), LOG_FILE), true))) {
            out.println(DateUtil.getStringDate() + " " + thread.getName());
            e.printStackTrace(out);
        } catch (IOException ignored) {
        }
        if (previous != null) previous.uncaughtException(thread, e);
    }
}
