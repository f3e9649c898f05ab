/*
 * Runs a small draggable overlay button docked at the bottom right that fades after inactivity,
 * acts on a tap according to the foreground app, and opens a full-screen password overlay on a
 * long press. onCreate reads the screen size, adds the button window and starts a 2.5 s timer
 * whose finish drops the button to 40% opacity; a touch restores full opacity and cancels the
 * timer, and lifting the finger restarts it. A correct password removes the password overlay and
 * starts MainActivity. onDestroy removes the button window.
 */
package com.alvatro.launcher.service;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.BaseApp;
import com.alvatro.launcher.activity.MainActivity;
import com.alvatro.launcher.activity.ui.keyboard.KeyboardTEMPHelper;
import com.alvatro.launcher.util.AppUtil;
import com.alvatro.launcher.util.SPUtil;

import es.dmoral.toasty.Toasty;

public class FloatViewService extends Service {

    /**
     * mWindowManager owns the button window, mWindowManager2 the password window.
     */
    private WindowManager mWindowManager;
    private WindowManager mWindowManager2;

    private LinearLayout mFloatLayout;
    private RelativeLayout mFloatLayout2;
    /**
     * Layout params of the button window; the touch handler changes x and y and pushes them back
     * through updateViewLayout.
     */
    private WindowManager.LayoutParams wmParams;
    private ImageButton mFloatView;
    private static final String TAG = "FloatViewService";
    private MyCountDownTimer myCountDownTimer;

    /**
     * Refreshed on each ACTION_DOWN, so snapping after a drag uses the width read at the time of
     * that touch.
     */
    private int screenWidth, screenHeight;

    EditText EditText_pass;
    private KeyboardView keyboard;
    private KeyboardTEMPHelper helper;

    private void getWindowSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        getWindowSize();
        createFloatView();
        // 2500 ms in total with 1000 ms ticks; onTick does nothing, so only onFinish matters.
        myCountDownTimer = new MyCountDownTimer(2500, 1000);
        myCountDownTimer.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(Application.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        //设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上悬浮窗使用 TYPE_APPLICATION_OVERLAY
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        //调整悬浮窗显示的停靠位置为右下角
        wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // 相对停靠位置的偏移
        wmParams.x = 0;

        wmParams.y = 0;

        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        //获取浮动窗口视图所在布局
        mFloatLayout = (LinearLayout) inflater.inflate(R.layout.alert_window_menu, null);
        //添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);

        mFloatView = mFloatLayout.findViewById(R.id.alert_window_imagebtn);

        // On displays under 480 px high the button is cut to 20 by 20 px; the params are changed
        // in place after addView, and the measure call below already sees them.
        if (metrics.heightPixels < 480) {
            ViewGroup.LayoutParams layoutParams = mFloatView.getLayoutParams();
            layoutParams.height = 20;
            layoutParams.width = 20;
        }

        // Measuring with UNSPECIFIED specs gives mFloatView a measured width before the first
        // layout pass, and the drag and snap arithmetic reads that width.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //设置监听浮动窗口的触摸移动

        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            // Set only on ACTION_MOVE, so a press released without movement compares against the
            // previous drag's value, or 0 before any drag.
            private int leftDistance;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mFloatLayout.setAlpha(1.0f);
                        myCountDownTimer.cancel();
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        getWindowSize();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Gravity is RIGHT|BOTTOM, so x and y are offsets from the right and
                        // bottom edges, and the finger delta is subtracted. Example: the finger
                        // moves from rawX 300 to 330, so x = 30, and wmParams.x goes from 100 to
                        // 70, moving the button 30 px right.
                        int x = (int) (event.getRawX() - rawX);
                        int y = (int) (event.getRawY() - rawY);

                        leftDistance = (int) event.getRawX() + mFloatView.getMeasuredWidth() / 2;

                        wmParams.x -= x;
                        wmParams.y -= y;
                        //手动更新
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        // Resetting the reference point makes each move apply only the delta since
                        // the previous event.
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        myCountDownTimer.start();
                        // Example with screenWidth 1080, a 100 px button and a last finger rawX of
                        // 200: leftDistance is 250, so an offset of 600 snaps to 1030, toward the
                        // left edge, while an offset of 200 snaps to 0, the right edge.
                        if (wmParams.x > leftDistance) {
                            wmParams.x = screenWidth - mFloatView.getMeasuredWidth() / 2;
                        } else {
                            wmParams.x = 0;
                        }
                        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                        break;
                }
                // Returning false lets the view's own touch handling run, so the click and
                // long-click listeners below still fire after this handler.
                return false;
            }

            // Fields of this listener instance that hold the last raw touch point between events.
            private float rawX, rawY;
        });
        mFloatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFloatClick();
            }
        });

        mFloatView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                createPassWordWindow();
                // Returning false leaves the long press unconsumed, so lifting the finger also
                // triggers onFloatClick.
                return false;
            }
        });
    }

    /**
     * Adds a full-screen, centered overlay with a password field, a KeyboardView and cancel and
     * confirm buttons. The field is bound to that KeyboardView through KeyboardTEMPHelper, whose
     * keyboard is shown when the focused field is pressed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createPassWordWindow() {
        WindowManager.LayoutParams wmParams2 = new WindowManager.LayoutParams();
        mWindowManager2 = (WindowManager) BaseApp.getAppContext().getApplicationContext().getSystemService(Application.WINDOW_SERVICE);

        //设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上悬浮窗使用 TYPE_APPLICATION_OVERLAY
            wmParams2.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams2.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //设置图片格式，效果为背景透明
        wmParams2.format = PixelFormat.RGBA_8888;

        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams2.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        //调整悬浮窗显示的位置为居中
        wmParams2.gravity = Gravity.CENTER;

        // 设置悬浮窗口长宽数据
        wmParams2.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams2.height = WindowManager.LayoutParams.MATCH_PARENT;


        LayoutInflater inflater = LayoutInflater.from(getApplication());
        //获取浮动窗口视图所在布局
        mFloatLayout2 = (RelativeLayout) inflater.inflate(R.layout.dialog_edit, null);
        //添加mFloatLayout2
        mWindowManager2.addView(mFloatLayout2, wmParams2);

        mFloatLayout2.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        EditText_pass = mFloatLayout2.findViewById(R.id.et_phone);
        keyboard = mFloatLayout2.findViewById(R.id.keyboard_temp);

        helper = new KeyboardTEMPHelper(BaseApp.getAppContext(), keyboard);
        helper.setEditText(EditText_pass);


        helper.setCallBack(new KeyboardTEMPHelper.KeyboardCallBack() {
            @Override
            public void keyCall(int keyCode) {
            }
        });


        EditText_pass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 已经获得焦点且键盘未显示时，按下即显示键盘
                if (EditText_pass.hasFocus()) {

                    // Every branch returns false, so the EditText still handles the touch itself;
                    // the keyboard is shown only on ACTION_DOWN and only while it is hidden.
                    if (helper.isVisibility()){
                        return false;
                    } else{
                        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                            helper.show();
                        }

                    }

                    return false;
                }

                return false;
            }
        });

        Button exit = mFloatLayout2.findViewById(R.id.no);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the password window is removed; the service and the button window stay.
                mWindowManager2.removeView(mFloatLayout2);
            }
        });

        Button loginBtn = mFloatLayout2.findViewById(R.id.yes);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = EditText_pass.getText().toString();

                // An empty field shows an error toast; otherwise the text must equal
                // BaseApp.PASSWORD exactly.
                if (TextUtils.isEmpty(password)) {
                    Toasty.error(BaseApp.getAppContext(), "请输入密码").show();
                } else {
                    if(password.equals(BaseApp.PASSWORD)){
                        mWindowManager2.removeView(mFloatLayout2);
                        Intent intent = new Intent();
                        intent.putExtra("pass",BaseApp.PASSWORD);
                        intent.setClass(BaseApp.getAppContext(), MainActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                        // non-activity context, such as the application context used here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApp.getAppContext().startActivity(intent);
                    }else{
                        Toasty.error(BaseApp.getAppContext(), "密码错误").show();
                    }
                }
            }
        });
    }

    /**
     * Acts on the foreground package from AppUtil.topPackage. It does nothing when that package is
     * null or equals the value stored under SPUtil.AUTOSTART, opens the main app for
     * com.android.launcher3 or this app's own package, and sends KEYCODE_BACK through
     * AppUtil.keyDown for any other app. Example: with a browser in front and a different
     * AUTOSTART value, a tap sends back.
     */
    private void onFloatClick() {
        String packageName = AppUtil.topPackage();
        if (packageName == null) return;

        String exceptId = SPUtil.get(this, SPUtil.AUTOSTART);
        // The AUTOSTART check comes first, so a locked package is left alone even if it is the
        // launcher or this app.
        if (packageName.equals(exceptId)) {
            // 锁定的应用，不做处理
        } else if (packageName.equals("com.android.launcher3")) {//com.android.launcher3是系统默认的桌面名称
            AppUtil.openMainApp(this);
        } else if (!packageName.equals(getPackageName())) {
            AppUtil.keyDown(KeyEvent.KEYCODE_BACK);
        } else {
            AppUtil.openMainApp(this);
        }
    }

    public class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Fires 2500 ms after the last start(); each ACTION_DOWN cancels it, so the button
            // stays opaque while it is held.
            mFloatLayout.setAlpha(0.4f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {
            //移除悬浮窗口
            mWindowManager.removeView(mFloatLayout);
        }
    }
}
