/*
 * Tests the floating button service together with the accessibility service that reports which app
 * is in front. Setup starts MainActivity with overlay rights and an autostart app set, then builds
 * both services from the intents it started, so they run as they do in the app. KeyRecorder stands
 * in for system key injection so back presses can be counted. The tests cover what a click does
 * for each kind of front app, the password window typed on its own keyboard, and the crash handler
 * writing a log before passing the error on to the earlier handler.
 */
package com.alvatro.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.alvatro.launcher.Fixture;
import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.BaseApp;
import com.alvatro.launcher.activity.MainActivity;
import com.alvatro.launcher.util.CrashHandler;
import com.alvatro.launcher.util.SPUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatViewServiceTest.KeyRecorder.class)
public class FloatViewServiceTest extends Fixture {

    /** Records the keys injected into the system. */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class KeyRecorder extends ShadowInputManagerGlobal {
        /**
         * A thread-safe list, as keys may be injected off the main thread while await() polls it.
         */
        static final List<Integer> keys = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            // Only key-down events are kept, so a press sent as down and up counts once.
            if (((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) keys.add(((KeyEvent) event).getKeyCode());
            return true;
        }
    }

    /**
     * Its shadow lists the views added as overlay windows.
     */
    private final WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    private View button;

    @Before
    public void startAsTheAppDoes() {
        install("com.example.notes", "Notes", false);
        SPUtil.set(app, SPUtil.AUTOSTART, "com.example.notes");
        ShadowSettings.setCanDrawOverlays(true);
        // Autostart app set and overlay right granted, so MainActivity starts both services.
        start(MainActivity.class, home());
        // The service intents are taken in start order: FloatViewService first, then
        // MyAccessibilityService.
        Robolectric.buildService(FloatViewService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Robolectric.buildService(MyAccessibilityService.class, shadowOf(app).getNextStartedService()).create();
        button = window(R.id.alert_window_imagebtn).findViewById(R.id.alert_window_imagebtn);
        // Clears keys and intents left over from setup.
        KeyRecorder.keys.clear();
        started();
    }

    /** The window that holds the view, or null. */
    private View window(int id) {
        // The first added root view that contains id is returned.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    private void inFront(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        // Each event goes through a new service instance, so the front package it records must be
        // held somewhere shared by all instances.
        Robolectric.buildService(MyAccessibilityService.class).create().get().onAccessibilityEvent(event);
    }

    @Test
    public void clickActsOnTheAppInFront() throws InterruptedException {
        inFront("com.example.notes");
        button.performClick();
        inFront("com.android.launcher3");
        button.performClick();
        // After one click with Notes in front and one with a launcher package in front, Notes has
        // been started exactly once.
        assertEquals(Arrays.asList("com.example.notes"), startedPackages());
        inFront(app.getPackageName());
        button.performClick();
        // With this app in front, a click starts nothing further.
        assertEquals(Arrays.asList("com.example.notes"), startedPackages());
        inFront("com.example.browser");
        button.performClick();
        // With any other app in front, a click injects one back key and starts nothing.
        await(() -> KeyRecorder.keys.equals(Arrays.asList(KeyEvent.KEYCODE_BACK)));
        assertTrue(started().isEmpty());

        assertEquals(1f, ((View) button.getParent()).getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // The button's parent is fully opaque right after a click and fades to 0.4 after 2.6 s of
        // looper time.
        assertEquals(0.4f, ((View) button.getParent()).getAlpha(), 0f);
    }

    @Test
    public void passwordWindowTypedOnItsKeyboard() {
        button.performLongClick();
        View window = window(R.id.et_phone);
        EditText input = window.findViewById(R.id.et_phone);
        KeyboardView keyboard = window.findViewById(R.id.keyboard_temp);
        // The custom keyboard stays hidden until the field is touched.
        assertFalse(keyboard.isShown());
        input.requestFocus();
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // The listener is fetched by reflection so keys can be fed in as the keyboard would send
        // them.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");

        window.findViewById(R.id.yes).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        keys.onKey('1', null);
        keys.onKey('2', null);
        keys.onKey(Keyboard.KEYCODE_DELETE, null);
        // Typed keys append to the field, and KEYCODE_DELETE removes the last character.
        assertEquals("1", input.getText().toString());
        window.findViewById(R.id.yes).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Deletes the wrong digit before the password is typed.
        keys.onKey(Keyboard.KEYCODE_DELETE, null);
        for (char c : BaseApp.PASSWORD.toCharArray()) keys.onKey(c, null);
        window.findViewById(R.id.yes).performClick();
        // The right password closes the window and starts MainActivity with the password under
        // "pass".
        assertNull(window(R.id.et_phone));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(BaseApp.PASSWORD, main.getStringExtra("pass"));

        button.performLongClick();
        window(R.id.et_phone).findViewById(R.id.no).performClick();
        // No closes the password window without starting anything.
        assertNull(window(R.id.et_phone));
    }

    @Test
    public void crashIsLoggedThenPassedOn() throws Exception {
        final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // This handler stands for the one in place before the launcher's own handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        grantRuntimePermissions();
        // Runtime permissions are granted so that MainActivity installs CrashHandler.
        start(MainActivity.class, home());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("kiosk crash");
        }, "worker");
        crashing.start();
        crashing.join();
        // The log in the files folder names the thread, the exception and a stack frame from this
        // test.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), CrashHandler.LOG_FILE).toPath()));
        assertTrue(log.contains("worker"));
        assertTrue(log.contains("java.lang.IllegalStateException: kiosk crash"));
        assertTrue(log.contains("at com.alvatro.launcher.service.FloatViewServiceTest"));
        // After logging, the error still reaches the earlier handler.
        assertEquals("kiosk crash", passedOn.get(0).getMessage());
    }
}
