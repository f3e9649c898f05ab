/*
 * Tests the screens reached from the system folder. The autostart and uninstall-block switches
 * write SPUtil values. The time screen posts to the server, sets the clock from the reply and maps
 * each outcome to its own toast. A MockWebServer from Fixture plays the server, and await() waits
 * while replies come back on network threads. The last test covers HttpUtil.setBaseUrl, which
 * stores the base in SPUtil and redirects later posts.
 */
package com.alvatro.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvatro.launcher.Fixture;
import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.ui.SlideButton;
import com.alvatro.launcher.api.HttpUtil;
import com.alvatro.launcher.util.DateUtil;
import com.alvatro.launcher.util.SPUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends Fixture {

    @Before
    public void installApps() {
        install("com.alvatro.demo", "Demo", false);
        install("com.android.camera", "Camera", true);
        install("com.example.notes", "Notes", false);
    }

    /**
     * Both screens list only the non-system apps, Demo then Notes; they start with a null intent.
     */
    private RecyclerView list(Class<? extends BaseActivity> screen) {
        RecyclerView list = start(screen, null).findViewById(R.id.grid_recycler);
        assertEquals(Arrays.asList("Demo", "Notes"), labels(list));
        return list;
    }

    /**
     * Each row holds one switch.
     */
    private static SlideButton slide(RecyclerView list, int position) {
        return item(list, position).findViewById(R.id.BtnMonitorData);
    }

    @Test
    public void startSettingKeepsOneAutostartApp() {
        RecyclerView list = list(SetActivity.class);
        slide(list, 0).performClick();
        assertEquals("com.alvatro.demo", SPUtil.get(app, SPUtil.AUTOSTART));
        // Only one autostart package is kept: switching Notes on replaces Demo and unchecks Demo's
        // row.
        slide(list, 1).performClick();
        assertEquals("com.example.notes", SPUtil.get(app, SPUtil.AUTOSTART));
        assertFalse(slide(list, 0).isChecked());
        assertTrue(slide(list, 1).isChecked());
        slide(list, 1).performClick();
        // Switching the current app off leaves an empty string rather than removing the key.
        assertEquals("", SPUtil.get(app, SPUtil.AUTOSTART));
    }

    @Test
    public void uninstallSettingEditsTheBlockList() {
        RecyclerView list = list(UnstallActivity.class);
        slide(list, 1).performClick();
        slide(list, 0).performClick();
        // The block list keeps the order in which the switches were turned on, as a JSON array.
        assertEquals("[\"com.example.notes\",\"com.alvatro.demo\"]", SPUtil.get(app, SPUtil.UNSTALLAPK));
        slide(list, 1).performClick();
        // Turning a switch off removes only that package from the array.
        assertEquals("[\"com.alvatro.demo\"]", SPUtil.get(app, SPUtil.UNSTALLAPK));
        assertTrue(slide(list, 0).isChecked());
        assertFalse(slide(list, 1).isChecked());
    }

    @Test
    public void timeSyncShowsServerTimeAndSetsTheClock() throws Exception {
        // Each press takes the next reply: a full one, one with time 0, and one with no time
        // field. The three lead to three different toasts.
        final Queue<String> replies = new LinkedList<>(Arrays.asList(
                "{\"code\":200,\"body\":{\"time\":1893553445,\"str\":\"2030-01-02 03:04:05\"}}",
                "{\"code\":200,\"body\":{\"time\":0,\"str\":\"1970-01-01 00:00:00\"}}",
                "{\"code\":200,\"body\":{\"str\":\"soon\"}}"));
        // remove() throws once the queue is empty, so at most three requests can be answered.
        serve(request -> new MockResponse().setBody(replies.remove()));
        TimeActivity time = start(TimeActivity.class, null);
        TextView label = time.findViewById(R.id.TextView_time);
        assertTrue(label.getText().toString().startsWith("本机时间:"));
        // Before any press, the label shows local time and the screen shows the version.
        assertEquals("当前版本:v1.0.7.release", ((TextView) time.findViewById(R.id.TextView_Version)).getText().toString());

        time.findViewById(R.id.Button_time).performClick();
        await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("服务器时间:2030-01-02 03:04:05", label.getText().toString());
        // The label shows the server's string, and the shadow clock has reached at least that
        // moment.
        assertTrue(ShadowSystem.currentTimeMillis() >= DateUtil.longStrToDate("2030-01-02 03:04:05").getTime());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /index.php HTTP/1.1", request.getRequestLine());
        // Time is fetched by a form-encoded POST of m=time to /index.php.
        assertEquals("m=time", request.getBody().readUtf8());

        time.findViewById(R.id.Button_time).performClick();
        await(() -> "同步失败".equals(ShadowToast.getTextOfLatestToast()));
        time.findViewById(R.id.Button_time).performClick();
        await(() -> "同步异常".equals(ShadowToast.getTextOfLatestToast()));
        server.shutdown();
        time.findViewById(R.id.Button_time).performClick();
        // With the server shut down the request fails, which gives a fourth toast.
        await(() -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tickSyncsTheClockWithoutToast() throws Exception {
        // Requests with body m=time get a time reply, and every other request gets a version
        // reply.
        serve(request -> new MockResponse().setBody(request.getBody().readUtf8().equals("m=time")
                ? "{\"code\":200,\"body\":{\"str\":\"2031-05-06 07:08:09\"}}"
                : "{\"code\":200,\"body\":{\"version\":\"v1.0.7.release\"}}"));
        MainActivity main = start(MainActivity.class, home());
        // Message 1 on the activity's handler is expected to sync the clock without showing any
        // toast.
        main.handler.sendEmptyMessage(1);
        long target = DateUtil.longStrToDate("2031-05-06 07:08:09").getTime();
        await(() -> ShadowSystem.currentTimeMillis() >= target);
        // Two requests in all: the time request and one other.
        assertEquals(2, server.getRequestCount());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void systemButtonsOpenSettingsAndReboot() {
        TimeActivity time = start(TimeActivity.class, null);
        time.findViewById(R.id.Button_sys_set).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings/.Settings", settings.getComponent().flattenToShortString());
        time.findViewById(R.id.Button_reboot).performClick();
        // The reboot button asks PowerManager to reboot exactly once.
        assertEquals(1, shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted());
        time.findViewById(R.id.ImageView_Back).performClick();
        assertTrue(time.isFinishing());
    }

    @Test
    public void setBaseUrlMovesLaterRequests() throws Exception {
        serve(request -> new MockResponse().setBody("{\"code\":200}"));
        Map<String, String> param = new HashMap<>();
        param.put("m", "time");
        // The first post goes to the server started by serve().
        assertEquals("200", HttpUtil.getValue((org.json.JSONObject) HttpUtil.post(HttpUtil.BasePath, param), "code"));
        MockWebServer second = new MockWebServer();
        second.enqueue(new MockResponse().setBody("{\"code\":201}"));
        second.start();
        HttpUtil.getinstance().setBaseUrl("127.0.0.1:" + second.getPort());
        assertEquals("http://127.0.0.1:" + second.getPort(), SPUtil.get(app, SPUtil.IP));
        assertEquals("201", HttpUtil.getValue((org.json.JSONObject) HttpUtil.post(HttpUtil.BasePath, param), "code"));
        // The post after the switch reaches only the second server.
        assertEquals(1, server.getRequestCount());
        second.shutdown();
        HttpUtil.getinstance().setBaseUrl(" ");
        // A blank base falls back to HttpUtil.BaseUrl in SPUtil.
        assertEquals(HttpUtil.BaseUrl, SPUtil.get(app, SPUtil.IP));
    }
}
