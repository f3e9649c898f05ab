/*
 * Gives the Robolectric tests a common base. Static helpers register fake apps with the shadow
 * package manager. start() runs activities through their full lifecycle and keeps their
 * controllers, and serve() stands up a MockWebServer whose replies come from a per-test function.
 * Each @Before clears static singletons and each @After tears down every tracked activity and the
 * server, so this state does not carry into the next test. Helpers such as started(), item() and
 * await() drain intents or idle the main looper, so assertions see work that was queued.
 */
package com.alvatro.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alvatro.launcher.api.HttpUtil;
import com.alvatro.launcher.util.downfile.DownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared steps of the tests: example apps in the package manager, activities started as the
 * system starts them, and a MockWebServer on localhost as the launcher's server.
 */
public abstract class Fixture {
    /**
     * Every test reads the same application that RuntimeEnvironment hands to the activities, so
     * shadows taken from it see what the launcher does.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by start(); closeAll() and controller() read it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Stays null unless serve() ran.
     */
    protected MockWebServer server;

    /** Robolectric gives each test a new app and data folder; the static fields that hold them go too. */
    @Before
    public void freshProcess() {
        // DownloadManager fixes DIR_PATH from the application it was first built with; clearing
        // the singleton makes the next getInstance() read this test's files folder.
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        // FileProvider keeps a static cache of path mappings; an empty map stops mappings built
        // against an earlier test's folders from being reused.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void closeAll() throws Exception {
        // Pauses, stops and destroys every activity started through start(), in start order.
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        if (server != null) server.shutdown();
    }

    /** Installs an app with a launcher activity <package>.Main. */
    public static void install(String packageName, String label, boolean system) {
        // Static so it needs no fixture instance, which is why it fetches the application from
        // RuntimeEnvironment instead of using the app field.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The tests expect a FLAG_SYSTEM app, such as Camera, in the password folder and not in
        // the home grid.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        pm.installPackage(info);
        // The MAIN/LAUNCHER filter on <package>.Main is what makes a query for launchable
        // activities match this package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The permissions MainActivity asks for at start. */
    protected void grantRuntimePermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity is
     * already on screen.
     */
    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> controller : controllers) {
            // Matches by identity, because the same activity class can be started more than once
            // in a test.
            if (controller.get() == activity) return (ActivityController<T>) controller;
        }
        // Only activities started through start() can be found.
        throw new IllegalArgumentException();
    }

    protected static Intent home() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    }

    /** The intents the app started since the last call. */
    protected List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // Each intent goes in at the front, which reverses the order the shadow hands them out;
        // the shadow's queue is left empty, so a bare call just discards earlier starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) intents.add(0, intent);
        return intents;
    }

    protected List<String> startedPackages() {
        List<String> packages = new ArrayList<>();
        for (Intent intent : started()) {
            // An intent resolved only by its action has no component and is skipped.
            if (intent.getComponent() != null) packages.add(intent.getComponent().getPackageName());
        }
        return packages;
    }

    /** Runs the main looper until done holds, as replies arrive from other threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Checks done before each round of idling plus a 10 ms sleep, for up to 500 rounds (about
        // 5 s). The sleep gives network threads time to post their results to the looper.
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test when done never became true within those rounds.
        assertTrue(ok);
    }

    /** Starts the server and points the launcher at it ("IP"). */
    protected void serve(final Function<RecordedRequest, MockResponse> replies) throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return replies.apply(request);
            }
        });
        server.start();
        // From here on, launcher requests go to this server, and each one is answered through
        // replies.
        HttpUtil.getinstance().setBaseUrl(server.url("/").toString());
    }

    protected static View item(RecyclerView list, int position) {
        // Idles first so that pending adapter changes are laid out before a holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The position must be laid out; otherwise there is no view holder to read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads each row's name in adapter order, so the result can be compared directly with
            // an expected label order.
            labels.add(((TextView) item(list, i).findViewById(R.id.TextView_name)).getText().toString());
        }
        return labels;
    }
}
