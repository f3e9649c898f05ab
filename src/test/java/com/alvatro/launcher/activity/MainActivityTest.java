/*
 * Drives MainActivity under Robolectric with three fake apps, one of them a system app, and checks
 * what the home screen shows and starts. The tests cover grid order and folder contents, the
 * password dialog in front of the system folder, and the long-press uninstall rules stored in
 * SPUtil. They also cover rebuilds on package broadcasts, the timed return to an autostart app,
 * the permission and overlay steps at start-up, and the back key and full-screen flags. Most tests
 * call started() first to drop intents fired during start-up, so later assertions see only the
 * action under test.
 */
package com.alvatro.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvatro.launcher.Fixture;
import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.adapter.OnRecyclerViewItemClickListener;
import com.alvatro.launcher.activity.dialog.EditDialog;
import com.alvatro.launcher.activity.dialog.ListItemDialog;
import com.alvatro.launcher.service.AppInstallReceiver;
import com.alvatro.launcher.service.FloatViewService;
import com.alvatro.launcher.service.MyAccessibilityService;
import com.alvatro.launcher.util.CrashHandler;
import com.alvatro.launcher.util.SPUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Fixture {
    /**
     * Both fields are set by startHome().
     */
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void installApps() {
        // Installed as Notes, Camera, Demo, yet the grid is expected to read Demo, Notes, so the
        // grid assertions also check ordering.
        install("com.example.notes", "Notes", false);
        install("com.android.camera", "Camera", true);
        install("com.alvatro.demo", "Demo", false);
    }

    private void startHome() {
        main = start(MainActivity.class, home());
        grid = main.findViewById(R.id.grid_recycler);
    }

    /**
     * Position 2 is the folder tile after Demo and Notes. Entering BaseApp.PASSWORD and confirming
     * swaps the password dialog for the folder dialog, whose list is returned.
     */
    private RecyclerView openFolder() {
        item(grid, 2).performClick();
        EditDialog password = (EditDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_phone)).setText(BaseApp.PASSWORD);
        password.findViewById(R.id.yes).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.RecyclerView_list);
    }

    @Test
    public void gridShowsLocalAppsThenUserAppsThenSystemFolder() {
        startHome();
        // Camera, being a system app, is absent; the non-system apps come first and one folder
        // tile comes last.
        assertEquals(Arrays.asList("Demo", "Notes", "系统应用"), labels(grid));
        // The grid is laid out in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("v1.0.7.release", ((TextView) main.findViewById(R.id.TextView_Version)).getText().toString());
    }

    @Test
    public void tapLaunchesTheApp() {
        startHome();
        // Drops the intents fired during start-up.
        started();
        // Position 1 is Notes.
        item(grid, 1).performClick();
        assertEquals(Arrays.asList("com.example.notes"), startedPackages());
    }

    @Test
    public void systemFolderAsksForThePassword() {
        startHome();
        item(grid, 2).performClick();
        EditDialog password = (EditDialog) ShadowDialog.getLatestDialog();
        View yes = password.findViewById(R.id.yes);
        yes.performClick();
        // An empty field gives a prompt toast and leaves the dialog open.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.et_phone)).setText("0000");
        yes.performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code gives a different toast, and the dialog stays open for another try.
        assertTrue(password.isShowing());
        ((EditText) password.findViewById(R.id.et_phone)).setText(BaseApp.PASSWORD);
        yes.performClick();
        // Only BaseApp.PASSWORD closes the password dialog and opens the folder.
        assertFalse(password.isShowing());
        ListItemDialog folder = (ListItemDialog) ShadowDialog.getLatestDialog();
        assertTrue(folder.isShowing());
        // Camera, the only installed system app, sits at position 1, between one fixed entry and
        // four more fixed entries.
        assertEquals(Arrays.asList("桌面", "Camera", "本地升级", "启动设置", "禁止卸载", "时间设置"),
                labels(folder.findViewById(R.id.RecyclerView_list)));
    }

    @Test
    public void folderEntriesOpenTheirScreens() {
        startHome();
        RecyclerView folder = openFolder();
        started();
        item(folder, 1).performClick();
        assertEquals(Arrays.asList("com.android.camera"), startedPackages());
        // Folder positions 2 to 5 map in order to these screens.
        Class<?>[] screens = {WebActivity.class, SetActivity.class, UnstallActivity.class, TimeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            item(folder, i + 2).performClick();
            // Pops the intent from this click before the next click.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Reopens the first screen entry and starts WebActivity with the intent the folder sent,
        // so the title and URL it shows come from that intent.
        item(folder, 2).performClick();
        Activity web = start(WebActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("本地升级", ((TextView) web.findViewById(R.id.TextView_Title)).getText().toString());
        ShadowWebView webView = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView));
        assertEquals("http://192.168.31.254", webView.getLastLoadedUrl());
    }

    @Test
    public void sharedFolderDialogFollowsTheLatestActivityAndListener() {
        // A first MainActivity creates the shared dialog and is then destroyed before a second one
        // starts.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, home()).setup();
        ListItemDialog.getInstance(first.get());
        first.pause().stop().destroy();
        startHome();
        // The dialog's context wraps an activity, so getBaseContext() must be the new activity and
        // not the destroyed one.
        assertSame(main, ((ContextWrapper) ListItemDialog.getInstance(main).getContext()).getBaseContext());

        RecyclerView folder = openFolder();
        // The folder is dismissed so it can be shown again with a test listener.
        ShadowDialog.getLatestDialog().dismiss();
        final View[] clicked = new View[1];
        // The listener set here replaces the folder's own, so the click reaches only the test and
        // launches nothing.
        ListItemDialog.getInstance(main).setOnClick(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view) {
                clicked[0] = view;
            }

            @Override
            public void onItemLongClick(View view) {
            }
        }).show();
        started();
        item(folder, 1).performClick();
        // The listener receives the clicked row's itemView.
        assertSame(item(folder, 1), clicked[0]);
        assertTrue(started().isEmpty());
    }

    @Test
    public void longPressBlocksListedAppsAndConfirmsUninstall() {
        // A JSON array of package names that may not be uninstalled; Demo, at grid position 0, is
        // in it.
        SPUtil.set(app, SPUtil.UNSTALLAPK, "[\"com.alvatro.demo\"]");
        startHome();
        started();
        item(grid, 0).performLongClick();
        assertEquals("禁止卸载", ShadowToast.getTextOfLatestToast());
        // A blocked app gets a toast and no confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());

        item(grid, 1).performLongClick();
        EditDialog confirm = (EditDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除应用?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // For an app that is not blocked, the EditDialog is reused as a yes/no question with its
        // input field hidden.
        assertEquals(View.GONE, confirm.findViewById(R.id.et_phone).getVisibility());
        confirm.findViewById(R.id.no).performClick();
        assertFalse(confirm.isShowing());
        // No closes the dialog and starts nothing.
        assertTrue(started().isEmpty());

        item(grid, 1).performLongClick();
        // The second long press is expected to reuse the same dialog object, since yes is clicked
        // on the earlier reference.
        confirm.findViewById(R.id.yes).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // Yes starts ACTION_DELETE with a package: URI for the pressed app, then closes the
        // dialog.
        assertEquals(Uri.parse("package:com.example.notes"), uninstall.getData());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void packageBroadcastsRebuildTheGrid() {
        // Overlay rights are granted up front, so start-up gets past the overlay request and
        // registers the package receiver.
        ShadowSettings.setCanDrawOverlays(true);
        startHome();
        // The app is added to the shadow first so that the rebuild the broadcast triggers can find
        // it; idle() then runs that rebuild.
        install("com.example.mail", "Mail", false);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Demo", "Mail", "Notes", "系统应用"), labels(grid));
        // Both the activity and the package are removed, so the app is gone from launcher queries
        // before the removal broadcast arrives.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.notes", "com.example.notes.Main"));
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Demo", "Mail", "系统应用"), labels(grid));
    }

    @Test
    public void mainAppComesToFrontUnlessPassed() throws InterruptedException {
        startHome();
        // With no AUTOSTART set, 4 s of looper time starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(startedPackages().isEmpty());
        main.finish();

        SPUtil.set(app, SPUtil.AUTOSTART, "com.example.notes");
        startHome();
        assertTrue(startedPackages().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // With an autostart app set, nothing starts at once; after 4 s of looper time, Notes is
        // brought forward.
        assertEquals(Arrays.asList("com.example.notes"), startedPackages());
        controller(main).pause().resume();
        // A resume right after the last launch does not relaunch.
        assertTrue(startedPackages().isEmpty());
        // Real time, not looper time, has to pass here; after more than 3 s, a resume launches the
        // app again.
        Thread.sleep(3100);
        controller(main).pause().resume();
        assertEquals(Arrays.asList("com.example.notes"), startedPackages());
        // A new intent carrying BaseApp.PASSWORD under "pass" suppresses the relaunch on that
        // resume.
        controller(main).pause().newIntent(new Intent().putExtra("pass", BaseApp.PASSWORD)).resume();
        assertTrue(startedPackages().isEmpty());
    }

    @Test
    public void startUpAsksForOverlayThenStartsServices() {
        // Clears the default handler so the later checks can tell whether CrashHandler was
        // installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
        startHome();
        // The runtime permission request comes first; the overlay settings screen follows with
        // request code 100.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(100, overlay.requestCode);
        // No service starts until the overlay right is granted.
        assertNull(shadowOf(app).getNextStartedService());
        // Without runtime permissions, the crash handler is not installed.
        assertNotEquals(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        ShadowSettings.setCanDrawOverlays(true);
        // Delivering the overlay result with the right now granted starts both services and
        // registers AppInstallReceiver.
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertEquals(FloatViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MyAccessibilityService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof AppInstallReceiver));

        grantRuntimePermissions();
        startHome();
        // Once runtime permissions are granted, a fresh start installs CrashHandler as the default
        // handler.
        assertEquals(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void backGoesHomeAndSystemBarsStayHidden() {
        startHome();
        started();
        main.onBackPressed();
        // Back does not finish the home screen; it starts a HOME intent.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The window is expected to stay full screen with the navigation bar hidden.
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void luncherOpensMainFromTheApplicationContext() {
        // Called with no activity at hand, so it must start MainActivity from the application
        // context.
        MainActivity.luncher();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
