/*
 * Runs a home-screen activity that shows installed apps in a grid and steers the device back to a
 * main app. onCreate builds the grid, checks the overlay permission and runtime permissions,
 * deletes downloaded APKs, starts a one-second timer, and schedules the main app to open three
 * seconds later. onResume reopens that app unless the current intent carries the password extra.
 * refreshPackageList splits packages between the top-level grid and a password-protected system
 * folder, and reruns whenever EventBus delivers a package event. Long-press uninstall is refused
 * for packages in a stored JSON list. Receivers, the timer and the EventBus registration are
 * released in onDestroy.
 */
package com.alvatro.launcher.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.adapter.GridSpacingItemDecoration;
import com.alvatro.launcher.activity.adapter.MainAdapter;
import com.alvatro.launcher.activity.adapter.OnRecyclerViewItemClickListener;
import com.alvatro.launcher.activity.dialog.EditDialog;
import com.alvatro.launcher.activity.dialog.ListItemDialog;
import com.alvatro.launcher.bean.AppInfo;
import com.alvatro.launcher.service.AppInstallReceiver;
import com.alvatro.launcher.service.DownloadCompleteReceiver;
import com.alvatro.launcher.service.FloatViewService;
import com.alvatro.launcher.service.MessageEvent;
import com.alvatro.launcher.service.MyAccessibilityService;
import com.alvatro.launcher.util.AlertUtil;
import com.alvatro.launcher.util.AppUtil;
import com.alvatro.launcher.util.AppVersionUtil;
import com.alvatro.launcher.util.CrashHandler;
import com.alvatro.launcher.util.SPUtil;
import com.alvatro.launcher.util.downfile.DownloadManager;

import es.dmoral.toasty.Toasty;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private GridLayoutManager mLayoutManager;
    private MainAdapter mainItemAdapter;
    private LinearLayout mFloatLayout;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    /**
     * Set again at the end of onCreate, so the three-second grace period in onResume is measured
     * from the end of setup rather than from construction.
     */
    private long onCreateTime = System.currentTimeMillis();
    private TextView TextView_Version;
    final int TIME_BEDINFO = 1000;
    /**
     * The timer runs its task on its own background thread, so timerTask must not touch views
     * directly; it goes through handler instead.
     */
    private final Timer timer = new Timer();
    private static final int TIMEFRENSH = 1;
    /**
     * Seconds elapsed since the timer started, counted by timerTask.
     */
    private long timeCount = 0;


    /**
     * Scheduled in onCreate at a 1000 ms period starting immediately. The current count is passed
     * before incrementing, so the first tick sees 0.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            initTimer(timeCount);
            timeCount++;
            // 30 * 24 * 60 * 60 = 2,592,000 ticks, about thirty days. Resetting to 0 lets the
            // tick-20 refresh in initTimer fire again after each wrap.
            if (timeCount > 30 * 24 * 60 * 60) {
                timeCount = 0;
            }
        }
    };

    final int AUTO_START = 10;
    WindowManager manager;
    CustomViewGroup view;
    /**
     * Built by the activity on the main thread, so it is bound to the main looper and its messages
     * are handled on the UI thread even when sent from the timer thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMEFRENSH:
                    AppVersionUtil.getAppVersion(MainActivity.this);
                    BaseApp.getInstance().syncTime();
                    break;
                case AUTO_START:
                    // No break follows, so control falls into default, which only breaks.
                    AppUtil.openMainApp(MainActivity.this);
                default:
                    break;
            }
        }
    };

    /**
     * Acts only on tick 20, about twenty seconds after the timer starts and once per thirty-day
     * cycle. Every other tick, including 0, does nothing.
     */
    private void initTimer(long count) {
        try {
            if (count == 0) {
                return;
            }
            if (count == 20) {
                handler.sendEmptyMessage(TIMEFRENSH);
            }
        } catch (Exception e) {

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // Reads the real screen size for logging only; the grid's column count in initView uses
        // the app resources' metrics instead.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.e("屏幕", "w:" + dm.widthPixels + ",h:" + dm.heightPixels + ",dpi:" + dm.densityDpi);
        checkOverlay();
        requestPermissions();
        // Clears the apk subfolder of the download directory on every launch, so installers from
        // earlier sessions do not pile up.
        DownloadManager.getInstance().delDir(DownloadManager.getInstance().DIR_PATH + "/apk/");
        timer.schedule(timerTask, 0, 1000);
        AppUtil.closeBar(this);

        // Registered for every DOWNLOAD_COMPLETE broadcast and unregistered without a null check
        // in onDestroy, which relies on this line always running first.
        receiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(receiver, intentFilter);
        // Opens the main app three seconds after creation. onResume applies the same three-second
        // window, so a resume during startup does not open it a second time.
        handler.sendEmptyMessageDelayed(AUTO_START, 3000);
        onCreateTime = System.currentTimeMillis();
    }

    DownloadCompleteReceiver receiver;
    AppInstallReceiver appInstallReceiver;

    /**
     * Starts the activity from the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is required.
     */
    public static void luncher() {
        Intent intent = new Intent();
        intent.setClass(BaseApp.getAppContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.getAppContext().startActivity(intent);
    }

    /**
     * Builds the overlay view only on the first call, when wmParams is still null. Later calls
     * just make the existing view visible. The window sits at the bottom-right corner, 150 px
     * above the bottom edge.
     */
    private void createAuthorView() {
        if (wmParams == null) {
            wmParams = new WindowManager.LayoutParams();
            mWindowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
            //设置window type
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            //设置图片格式，效果为背景透明
            wmParams.format = PixelFormat.RGBA_8888;
            //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            //调整悬浮窗显示的停靠位置为右下角
            wmParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // 设置x、y初始值，相对于gravity
            wmParams.x = 0;
            wmParams.y = 150;

            //设置悬浮窗口长宽数据
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            LayoutInflater inflater = LayoutInflater.from(getApplication());
            //获取浮动窗口视图所在布局
            mFloatLayout = (LinearLayout) inflater.inflate(R.layout.alert_window_author, null);
            //添加mFloatLayout
            mWindowManager.addView(mFloatLayout, wmParams);
            // Measuring with UNSPECIFIED on both axes gives the layout its natural wrap-content
            // size.
            mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        mFloatLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the view and keeps it attached, so createAuthorView can show it again without
     * adding a second window.
     */
    private void hiddenAuthorView() {
        if (mFloatLayout != null && mFloatLayout.getVisibility() == View.VISIBLE) {
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        TextView_Version = findViewById(R.id.TextView_Version);
        TextView_Version.setText(AppVersionUtil.getVersionName());
        // 获取需要设置Adapter的RecyclerView
        recyclerView = findViewById(R.id.grid_recycler);
        // The starting value of 3 is always replaced: a 240 or 320 px wide screen gets 2 columns,
        // and any other width gets 5.
        int columns = 3;
        int width = BaseApp.getAppResources().getDisplayMetrics().widthPixels;
        if (width == 240 || width == 320) {
            columns = 2;
        } else {
            columns = 5;
        }
        mLayoutManager = new GridLayoutManager(this, columns, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        width = (width - columns * 10) / columns;
        mainItemAdapter = new MainAdapter(this);
        // The adapter gets the same list instance that refreshPackageList later clears and
        // refills, so the refresh only needs to notify the adapter.
        mainItemAdapter.setDatas(list);
        recyclerView.setAdapter(mainItemAdapter);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(columns, 20, false));
        mainItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {


            @Override
            public void onItemClick(View view) {
                // The adapter stores the ViewHolder as the view tag. NO_POSITION means the item
                // is being removed or rebound, so the click is ignored.
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
                try {
                    // Clicks run inside try with an empty catch, so any failure while starting an
                    // app or opening a folder is silently ignored.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    final AppInfo info = mainItemAdapter.getDatas().get(holder.getAdapterPosition());
                    // Ordinary entries are started by package name. Folders either go straight to
                    // showFolder or, when flagged system, first through the password dialog.
                    if (!info.isFolder()) {
                        AppUtil.startApp(MainActivity.this, info.getPackageName());
                    } else {
                        // 系统文件夹需要密码
                        if (info.isSystem()) {
                            toShowFolder(view, info);
                        } else {
                            showFolder(info);
                        }

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onItemLongClick(View view) {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
                try {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    final AppInfo info = mainItemAdapter.getDatas().get(holder.getAdapterPosition());
                    // System entries, including the "系统应用" folder and the four built-in settings
                    // entries, ignore long-press. For others, a package in the stored block list
                    // only gets a "禁止卸载" toast; any other package gets the confirmation dialog.
                    if (!info.isSystem()) {
                        if (isUnstallApk(info.getPackageName())) {
                            Toasty.info(MainActivity.this, "禁止卸载").show();

                        } else {
                            sureunstallApk(view, info);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        refreshPackageList();
    }

    /**
     * 是否禁止卸载
     *
     * @param packgagename
     * @return
     */
    private boolean isUnstallApk(String packgagename) {
        // The block list is a JSON string array kept through SPUtil under UNSTALLAPK. With nothing
        // stored, the default "[]" gives an empty list, so nothing is blocked.
        String json = SPUtil.get(this, SPUtil.UNSTALLAPK, "[]");
        List<String> inlist = new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
        // Matches the exact package string, so a null or differently cased name is not found.
        return inlist.indexOf(packgagename) > -1;
    }

    EditDialog editDialog;

    /**
     * The dialog is created once and reused. Its value is cleared and its listeners set again on
     * each call, so the callbacks always use the current view and folder.
     */
    private void toShowFolder(final View view, final AppInfo appInfo) {
        if (editDialog == null) {
            editDialog = new EditDialog(BaseApp.getActivity());
        }
        editDialog.setValue("");
        editDialog.setTitle("密码授权");
        editDialog.setMessage("请输入密码");
        editDialog.setYesOnclickListener("确定", new EditDialog.onYesOnclickListener() {
            @Override
            public void onYesClick(String value) {
                // Empty input and a wrong password both leave the dialog open with a message. Only
                // an exact match with BaseApp.PASSWORD closes it and opens the folder.
                if (TextUtils.isEmpty(value))
                    AlertUtil.show("请输入密码");
                else if (value.equals(BaseApp.PASSWORD)) {

                    editDialog.finish(view);
                    showFolder(appInfo);
                } else
                    AlertUtil.show("密码错误");
            }

        });
        editDialog.setNoOnclickListener("取消", new EditDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                editDialog.finish(view);
            }
        });
        editDialog.show();
    }

    EditDialog sureDialog;

    /**
     * Kept as a separate EditDialog from the password one, so turning its input off here does not
     * affect the password prompt.
     */
    private void sureunstallApk(final View view, final AppInfo appInfo) {
        if (sureDialog == null) {
            sureDialog = new EditDialog(BaseApp.getActivity());
        }
        sureDialog.setValue("");
        sureDialog.setTitle("确定删除应用?");
        sureDialog.setMessage(appInfo.getAppName());
        sureDialog.enableInput(false);
        sureDialog.setYesOnclickListener("确定", new EditDialog.onYesOnclickListener() {
            @Override
            public void onYesClick(String value) {
                // The uninstall is requested before the dialog closes. The grid updates later,
                // when the package-removed event reaches onEvent.
                AppUtil.uninstallApp(MainActivity.this, appInfo.getPackageName());
                sureDialog.finish(view);
            }

        });
        sureDialog.setNoOnclickListener("取消", new EditDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                sureDialog.finish(view);
            }
        });
        sureDialog.show();
    }


    ListItemDialog folderDialog;

    private void showFolder(AppInfo appInfo) {
        // A new dialog is built on each call and replaces the field, so the listeners below read
        // the list of the folder opened most recently.
        folderDialog = new ListItemDialog(MainActivity.this).setLabel(appInfo.getAppName()).setList(appInfo.getChild());
        folderDialog.setOnClick(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view) {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
                try {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    final AppInfo info = folderDialog.getList().get(holder.getAdapterPosition());
                    // The four built-in entries have no package and are matched by display name
                    // before the isFolder test. Any app whose name equals one of these strings
                    // would open the same screen instead of starting.
                    if (info.getAppName().equals("本地升级")) {
                        // Opens a fixed local-network page in the app's web view, titled "本地升级".
                        AppUtil.toWeb("http://192.168.31.254", "本地升级");
                    } else if (info.getAppName().equals("启动设置")) {
                        SetActivity.luncher();
                    } else if (info.getAppName().equals("禁止卸载")) {
                        UnstallActivity.luncher();
                    } else if (info.getAppName().equals("时间设置")) {
                        TimeActivity.luncher();
                    } else if (!info.isFolder()) {
                        AppUtil.startApp(MainActivity.this, info.getPackageName());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onItemLongClick(View view) {
                // Same long-press rule as the top-level grid, applied to the folder's own list.
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
                try {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    final AppInfo info = folderDialog.getList().get(holder.getAdapterPosition());
                    if (!info.isSystem()) {
                        if (isUnstallApk(info.getPackageName())) {
                            Toasty.info(MainActivity.this, "禁止卸载").show();

                        } else {
                            sureunstallApk(view, info);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        folderDialog.show();
    }


    /**
     * Shared with the adapter. Only refreshPackageList changes its contents.
     */
    List<AppInfo> list = new ArrayList<>();

    private void refreshPackageList() {
        list.clear();
        // Nothing is ever added to key, so only the "com.alvatro" prefix sends a package to the
        // local group.
        List<String> key = new ArrayList<>();
        List<AppInfo> pkgList = AppUtil.getPkgListNew();
        List<AppInfo> user = new ArrayList<>();
        List<AppInfo> local = new ArrayList<>();
        List<AppInfo> system = new ArrayList<>();
        // The order of tests decides the group. The launcher itself always goes to the system
        // folder, then "com.alvatro" packages, then other system apps. For example, [self,
        // com.alvatro.x, a system app, com.foo] gives the grid [com.alvatro.x, com.foo, 系统应用],
        // with self and the system app inside the folder.
        for (int i = 0; i < pkgList.size(); i++) {
            AppInfo appInfo = pkgList.get(i);
            if (appInfo.getPackageName().equals(this.getPackageName()))
                system.add(appInfo);
            else if ((key.contains(appInfo.getPackageName()) ||
                    appInfo.getPackageName().startsWith("com.alvatro"))) {
                // Marked non-system so long-press offers uninstall for com.alvatro packages.
                appInfo.setSystem(false);
                local.add(appInfo);
            } else if (pkgList.get(i).isSystem()) {
                system.add(appInfo);
            } else {
                user.add(appInfo);
            }
        }
        // Top-level order is fixed: local packages, then user apps, and the system folder always
        // last.
        list.addAll(local);
        list.addAll(user);

        // The four settings entries are marked system, so long-press never offers to uninstall
        // them. They are not folders, so a click reaches the name checks in showFolder.
        AppInfo folder = new AppInfo();
        folder.setSystem(true);
        folder.setFolder(false);
        folder.setAppName("本地升级");
        folder.setAppIcon(getResources().getDrawable(R.mipmap.ic_launcher));

        AppInfo folder1 = new AppInfo();
        folder1.setSystem(true);
        folder1.setFolder(false);
        folder1.setAppName("启动设置");
        folder1.setAppIcon(getResources().getDrawable(R.mipmap.ic_launcher));

        AppInfo folder2 = new AppInfo();
        folder2.setSystem(true);
        folder2.setFolder(false);
        folder2.setAppName("禁止卸载");
        folder2.setAppIcon(getResources().getDrawable(R.mipmap.ic_launcher));

        AppInfo folder3 = new AppInfo();
        folder3.setSystem(true);
        folder3.setFolder(false);
        folder3.setAppName("时间设置");
        folder3.setAppIcon(getResources().getDrawable(R.mipmap.ic_launcher));


        system.add(folder);
        system.add(folder1);
        system.add(folder2);
        system.add(folder3);

        // The one folder entry is flagged system, so opening it from the grid always goes through
        // the password dialog.
        AppInfo more = new AppInfo();
        more.setSystem(true);
        more.setFolder(true);
        more.setAppName("系统应用");
        more.setAppIcon(getResources().getDrawable(R.mipmap.more_app));
        more.setChild(system);
        list.add(more);

        mainItemAdapter.setDatas(list);
        mainItemAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the overlay settings screen with request code 100 while the permission is missing.
     * onActivityResult calls this again on return, so the screen keeps reappearing until the
     * permission is granted, and only then are the services started.
     */
    private void checkOverlay() {
        boolean hasAllPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                hasAllPermission = false;
            }
        } else {
            // Below API 23 there is no canDrawOverlays, so the app-op is read through getAppOps
            // instead.
            if (!getAppOps(this)) {
                hasAllPermission = false;
            }
        }
        if (!hasAllPermission) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 100);
        } else {
            //开启服务
            startService();
        }
    }

    /**
     * Only permissions not yet granted are requested. CrashHandler is initialised only when
     * nothing is left to request, or below API 23. The answer to a request comes back through
     * onRequestPermissionsResult.
     */
    private void requestPermissions() {
        // Requests from this method use code 0, which onActivityResult and
        // onRequestPermissionsResult both look for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<String>();
            String[] permissionStrs = new String[]{
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_WIFI_STATE
            };
            for (String str : permissionStrs) {
                if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(str);
                }
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
            } else {
                CrashHandler.getInstance().init(getApplicationContext());
            }
        } else {
            CrashHandler.getInstance().init(getApplicationContext());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from the overlay settings screen opened in checkOverlay.
        if (requestCode == 100) {
            checkOverlay();
        }
        if (requestCode == 0) {
            requestPermissions();
        }
    }

    /**
     * Checks again only when everything asked for was granted, so a refusal does not bring the
     * request straight back.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        // A single denial makes granted false. An empty result array, as after a cancelled
        // request, leaves it true, so the request is made again.
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 0 && granted) {
            requestPermissions();
        }
    }

    /**
     * Runs on every successful overlay check. Besides starting both services, it listens for
     * package add, replace and remove broadcasts with the "package" data scheme until onDestroy.
     */
    private void startService() {
        // Both services are started with plain startService calls.
        startService(new Intent(this, FloatViewService.class));
        startService(new Intent(this, MyAccessibilityService.class));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        appInstallReceiver = new AppInstallReceiver();
        registerReceiver(appInstallReceiver, intentFilter);
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) through reflection. It returns true only when
     * the mode is MODE_ALLOWED; a missing service, a missing method or any thrown exception gives
     * false.
     */
    public static boolean getAppOps(Context context) {
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            Class appOpsClass = appOps.getClass();
            Class[] parameterTypes = new Class[3];
            parameterTypes[0] = Integer.TYPE;
            parameterTypes[1] = Integer.TYPE;
            parameterTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", parameterTypes);
            if (method == null) {
                return false;
            }
            // 24: 悬浮窗权限 (OP_SYSTEM_ALERT_WINDOW)
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(24);
            // Outside an incoming binder call, getCallingUid returns this process's own uid, so
            // the check covers the app itself.
            args[1] = Binder.getCallingUid();
            args[2] = context.getPackageName();
            int mode = ((Integer) method.invoke(appOps, args)).intValue();
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when the same subscriber registers twice, so the check keeps repeated
        // onStart calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so onResume reads the "pass" extra from the newest launch
        // rather than the first one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        disableStatusBar();
        String pass = getIntent().getStringExtra("pass");
        // The main app is reopened only when the "pass" extra does not match BaseApp.PASSWORD and
        // more than 3000 ms have passed since onCreate finished. BaseApp.PASSWORD is the receiver
        // of equals, so a missing extra (null) simply counts as a mismatch.
        if (!BaseApp.PASSWORD.equals(pass) && (System.currentTimeMillis() - onCreateTime > 3000))
            AppUtil.openMainApp(this);
    }


    /**
     * Adds a transparent, full-width strip 5 scaled-density units tall at the top of the screen,
     * drawn over the status bar area.
     */
    private void prohibitDropDown() {
        manager = ((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.gravity = Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;   // Draws over status bar

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (5 * getResources()
                .getDisplayMetrics().scaledDensity);
        layoutParams.format = PixelFormat.TRANSPARENT;

        view = new CustomViewGroup(this);

        manager.addView(view, layoutParams);
    }

    /**
     * StatusBarManager is not public API, so every step goes through reflection. Each method is
     * looked up and invoked in turn, and any failure ends the sequence silently.
     */
    public void disableStatusBar() {
        try {
            Object statusBarService = getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = statusbarManager.getMethod("collapse");
            collapse.invoke(statusBarService);
            Method disable = statusbarManager.getMethod("disable", int.class);
            disable.invoke(statusBarService, 1);
            Method collapsePanels = statusbarManager.getMethod("collapsePanels");
            collapsePanels.invoke(statusBarService);
        } catch (Exception ex) {
        }
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes this activity; it sends a HOME intent
        // instead.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its thread. No further ticks post messages to handler once
        // the activity is gone.
        timerTask.cancel();
        timer.cancel();
        unregisterReceiver(receiver);
        // Null when the overlay permission was never granted, because only startService creates
        // this receiver.
        if (appInstallReceiver != null) {
            unregisterReceiver(appInstallReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // The three package events all rebuild the grid, which keeps it in step with installs,
        // updates and removals.
        switch (event) {
            case ACTION_PACKAGE_ADDED:
            case ACTION_PACKAGE_REPLACED:
            case ACTION_PACKAGE_REMOVED:
                refreshPackageList();
                break;
            case VersionUpdate: {
                // The label is updated only while it is visible, showing the current version
                // followed by "=>" and the event's data.
                if (TextView_Version != null && TextView_Version.getVisibility() == View.VISIBLE) {
                    TextView_Version.setText(AppVersionUtil.getVersionName() + "=>" + event.getData().toString());
                }
            }
            default:
                break;
        }
    }

}
