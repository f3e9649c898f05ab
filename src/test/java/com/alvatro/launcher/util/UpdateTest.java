/*
 * Tests the launcher's self-update flow under Robolectric against a mock server. The server
 * answers the version POST with JSON naming a version and an apk url, and serves the apk bytes
 * from the offset in the Range header. Setup creates the download folder with an extra old.apk and
 * starts both screens. Each test clicks the version button on TimeActivity and then checks the
 * install intent, the file contents, the folder's contents, the version text or the Range header.
 */
package com.alvatro.launcher.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvatro.launcher.Fixture;
import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.MainActivity;
import com.alvatro.launcher.activity.TimeActivity;
import com.alvatro.launcher.util.downfile.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends Fixture {
    private static final byte[] APK = "PK-the-new-launcher-apk".getBytes();
    private MainActivity main;
    private TimeActivity time;
    private File apk;

    @Before
    public void startScreens() throws Exception {
        apk = new File(DownloadManager.getInstance().DIR_PATH + "/apk/launcher.apk");
        apk.getParentFile().mkdirs();
        // Leaves an extra file so the test can later assert that only launcher.apk remains in the
        // folder.
        new File(apk.getParentFile(), "old.apk").createNewFile();
        main = start(MainActivity.class, home());
        time = start(TimeActivity.class, null);
    }

    private void serveVersion(String version) throws Exception {
        serve(request -> {
            if (request.getMethod().equals("POST")) {
                return new MockResponse().setBody("{\"code\":200,\"body\":{\"version\":\"" + version + "\",\"url\":\"/files/launcher.apk\"}}");
            }
            // Dropping every non-digit from "bytes=5-" gives 5, so the body is APK from index 5
            // with status 206, while "bytes=0-" gives 0 and the whole file with status 200.
            int from = Integer.parseInt(request.getHeader("Range").replaceAll("\\D", ""));
            return new MockResponse().setResponseCode(from == 0 ? 200 : 206)
                    .setBody(new Buffer().write(Arrays.copyOfRange(APK, from, APK.length)));
        });
    }

    private Intent awaitInstall() throws InterruptedException {
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        final Intent[] install = new Intent[1];
        // Polls until the app records a started activity, which is taken to be the install intent.
        await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        return install[0];
    }

    @Test
    public void newerVersionIsAnnouncedDownloadedAndInstalled() throws Exception {
        serveVersion("v1.0.8.release");
        started();
        time.findViewById(R.id.Button_Version).performClick();
        Intent install = awaitInstall();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertArrayEquals(new String[]{"launcher.apk"}, apk.getParentFile().list());
        assertEquals("v1.0.7.release=>v1.0.8.release", ((TextView) main.findViewById(R.id.TextView_Version)).getText().toString());
        assertEquals("v1.0.7.release=>v1.0.8.release", ((TextView) time.findViewById(R.id.TextView_Version)).getText().toString());
        // The first recorded request is the version POST, so the second one is the apk download.
        server.takeRequest();
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
    }

    @Test
    public void partialDownloadResumesWithRange() throws Exception {
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Writes the first five bytes so the download must resume from offset 5.
            out.write(APK, 0, 5);
        }
        serveVersion("v1.0.8.release");
        started();
        time.findViewById(R.id.Button_Version).performClick();
        awaitInstall();
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        server.takeRequest();
        assertEquals("bytes=5-", server.takeRequest().getHeader("Range"));
    }

    @Test
    public void runningVersionChangesNothing() throws Exception {
        serveVersion("v1.0.7.release");
        time.findViewById(R.id.Button_Version).performClick();
        // Waits for the version request, then sleeps and drains the main looper so a late download
        // or text change would show up before the asserts.
        await(() -> server.getRequestCount() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前版本:v1.0.7.release", ((TextView) time.findViewById(R.id.TextView_Version)).getText().toString());
        assertEquals(1, server.getRequestCount());
    }
}
