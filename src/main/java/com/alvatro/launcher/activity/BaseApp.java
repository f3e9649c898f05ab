/*
 * Keeps the running Application in a static field so static helpers can reach its context and
 * resources, and, as its own lifecycle callback, records the activity resumed last. onCreate has
 * to run before any of the static getters: until then getInstance and getAppContext return null
 * and getAppResources throws a NullPointerException. syncTime asks the server for the time and,
 * when the reply is accepted, sets the device clock from it.
 */
package com.alvatro.launcher.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.alvatro.launcher.api.HttpUtil;
import com.alvatro.launcher.util.AppUtil;
import com.alvatro.launcher.util.DateUtil;
import com.alvatro.launcher.util.LinkedTreeMapUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application: gives the app context to static helpers and tracks the activity in front.
 */
public class BaseApp extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Opens the "系统应用" folder and the floating button's password window.
     */
    public static final String PASSWORD = "2580";

    /**
     * Set once in onCreate; every static getter reads it.
     */
    private static BaseApp instance;
    /**
     * Only the lifecycle callbacks below write this field, so it follows whichever activity of
     * this process came to the front last.
     */
    private static Activity activity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before anything calls the static getters, because they return or use this
        // field.
        instance = this;
        // This object is its own ActivityLifecycleCallbacks, so the activity tracking starts with
        // the application.
        registerActivityLifecycleCallbacks(this);
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Throws if called before onCreate has set instance.
     */
    public static Resources getAppResources() {
        return instance.getResources();
    }

    /**
     * The activity last resumed, or null once it is destroyed.
     */
    public static Activity getActivity() {
        // Pausing or stopping does not clear it, so this can be an activity that is no longer in
        // front.
        return activity;
    }

    /**
     * The time sync of TimeActivity without screen or toast: posts m=time and sets the system clock
     * from the reply's body.str.
     */
    public void syncTime() {
        // Same request shape as the version check: one parameter m naming the query.
        Map<String, Object> param = new HashMap<>();
        param.put("m", "time");
        HttpUtil.getinstance();
        HttpUtil.post(HttpUtil.BasePath, param, new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                try {
                    // A null body or one that CodeOk rejects is dropped, so the clock changes only
                    // on an accepted reply.
                    if (response.body() != null && LinkedTreeMapUtil.CodeOk(response.body())) {
                        String str = HttpUtil.getValue(response.body().getJSONObject("body"), "str");
                        // The result of setSysDate is ignored, so a refused clock change goes
                        // unreported.
                        AppUtil.setSysDate(DateUtil.longStrToDate(str));
                    }
                } catch (Exception e) {
                    // A missing body or str field, or a parse failure, lands here and only prints
                    // the trace.
                    e.printStackTrace();
                }
            }

            // A network failure is ignored, and the clock keeps its time.
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
            }
        });
    }

    @Override
    public void onActivityResumed(Activity a) {
        // Each resume overwrites the field, so the newest resumed activity wins.
        activity = a;
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        // Clears it only when the destroyed activity is the one recorded. Example: A resumes, B
        // resumes over A, then A is destroyed; the field stays B.
        if (activity == a) activity = null;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
