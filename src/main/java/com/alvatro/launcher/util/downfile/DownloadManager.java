package com.alvatro.launcher.util.downfile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvatro.launcher.activity.BaseApp;
import com.alvatro.launcher.api.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads apks into DIR_PATH + "/apk/". A file already partly there is completed with a Range
 * request; the finished file goes out in a DOWNLOAD_COMPLETE broadcast (extra EXTRA_FILE).
 */
public class DownloadManager {
    public static final String ACTION_DOWNLOAD_COMPLETE = "android.intent.action.DOWNLOAD_COMPLETE";
    public static final String EXTRA_FILE = "file";
    private static DownloadManager instance;
    public final String DIR_PATH;

    private DownloadManager() {
        DIR_PATH = BaseApp.getAppContext().getFilesDir().getPath();
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    /**
     * Deletes the folder and all it holds.
     */
    public void delDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) delDir(file.getPath());
                else file.delete();
            }
        }
        dir.delete();
    }

    public void download(String url) {
        File dir = new File(DIR_PATH + "/apk/");
        dir.mkdirs();
        final File file = new File(dir, Uri.parse(url).getLastPathSegment());
        HttpUtil.getinstance();
        HttpUtil.download(url, "bytes=" + file.length() + "-", new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (!response.isSuccessful()) return;
                // The body streams from the network, which the main thread may not read.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        save(response, file);
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * 206 Partial Content is the rest of the file and is appended; 200 is the whole file.
     */
    private void save(Response<ResponseBody> response, File file) {
        try (InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(file, response.code() == 206)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Context context = BaseApp.getAppContext();
        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_FILE, file.getPath());
        context.sendBroadcast(intent);
    }
}
