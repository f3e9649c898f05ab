/*
 * Reports the running version and checks the server for a different one. The check posts
 * m=version; when an accepted reply names a version that is neither empty nor equal to the running
 * one, it posts VersionUpdate with that version on EventBus and starts downloading the apk at
 * body.url. DownloadCompleteReceiver then takes the finished download to the installer.
 */
package com.alvatro.launcher.util;

import android.content.Context;

import com.alvatro.launcher.BuildConfig;
import com.alvatro.launcher.api.HttpUtil;
import com.alvatro.launcher.service.MessageEvent;
import com.alvatro.launcher.util.downfile.DownloadManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The running version, and the update check: posts m=version; a reply naming another version in
 * body.version posts MessageEvent.VersionUpdate and downloads the apk at body.url.
 */
public class AppVersionUtil {

    public static String getVersionName() {
        // Comes from the build configuration, so it is the version this apk was built with.
        return BuildConfig.VERSION_NAME;
    }

    public static void getAppVersion(Context context) {
        Map<String, Object> param = new HashMap<>();
        param.put("m", "version");
        HttpUtil.getinstance();
        HttpUtil.post(HttpUtil.BasePath, param, new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                try {
                    // A null body or one that CodeOk rejects ends the check with no event.
                    if (response.body() == null || !LinkedTreeMapUtil.CodeOk(response.body())) return;
                    JSONObject body = response.body().getJSONObject("body");
                    String version = HttpUtil.getValue(body, "version");
                    // Any difference counts, not only a higher version: with 1.2 running, a reply
                    // of 1.1 also starts an update.
                    if (version.isEmpty() || version.equals(getVersionName())) return;
                    // The event is posted before the download starts, so subscribers learn of the
                    // version while the file is still coming.
                    EventBus.getDefault().post(MessageEvent.VersionUpdate.setData(version));
                    DownloadManager.getInstance().download(HttpUtil.getValue(body, "url"));
                } catch (Exception e) {
                    // A missing body, version or url field ends up here; the trace is printed and
                    // no update happens.
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so the check just does nothing until it runs again.
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
            }
        });
    }
}
