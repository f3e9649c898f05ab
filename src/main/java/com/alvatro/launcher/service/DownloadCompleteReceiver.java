package com.alvatro.launcher.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.alvatro.launcher.util.downfile.DownloadManager;

import java.io.File;

/**
 * On DOWNLOAD_COMPLETE from DownloadManager, hands the downloaded apk to the system's package
 * installer. Broadcasts without the file (the system's own downloads) are left alone.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra(DownloadManager.EXTRA_FILE);
        if (path == null) return;
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path)),
                "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
