/*
 * Shows the device time and app version, and lets the user sync the system clock from a server or
 * check for an update. initView fills both labels once. onStart registers with the default
 * EventBus and onDestroy unregisters, so onEvent receives VersionUpdate events during that span
 * and appends the new version to the version label. syncTime posts m=time to HttpUtil.BasePath;
 * when the response code passes, it shows the server's str field, parses it, applies it as the
 * system date and reports the outcome in a toast. Clicks route to the version check, the sync, the
 * settings screen or a reboot.
 */
package com.alvatro.launcher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.fragment.TopFragment;
import com.alvatro.launcher.activity.ui.SlideButton;
import com.alvatro.launcher.api.HttpUtil;
import com.alvatro.launcher.service.MessageEvent;
import com.alvatro.launcher.util.AppUtil;
import com.alvatro.launcher.util.AppVersionUtil;
import com.alvatro.launcher.util.DateUtil;
import com.alvatro.launcher.util.LinkedTreeMapUtil;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 同步时间 显示时间  显示版本号以及检查更新
 */
public class TimeActivity extends BaseActivity implements View.OnClickListener, SlideButton.SlideButtonOnCheckedListener {


    /**
     * Both labels are assigned in initView; onEvent and the sync callback null-check them before
     * writing.
     */
    TextView TextView_time,TextView_Version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        initView();
    }

    /**
     * 打开界面
     */
    public static void luncher() {
        Intent intent = new Intent();
        intent.setClass(BaseApp.getAppContext(), TimeActivity.class);
        //从Application上下文启动，需要新任务栈
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.getAppContext().startActivity(intent);
    }

    /**
     * 初始化界面信息
     */
    private void initView() {
        TopFragment topFragment = (TopFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_top);
        topFragment.setTtitle("时间设置");

        TextView_time=findViewById(R.id.TextView_time);
        // A snapshot of local time at creation; it is not refreshed unless syncTime replaces it
        // with the server string.
        TextView_time.setText("本机时间:"+ DateUtil.getStringDate());


        TextView_Version=findViewById(R.id.TextView_Version);
        TextView_Version.setText("当前版本:"+ AppVersionUtil.getVersionName());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the guard in onStart, so unregister runs only when a registration exists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after each stop and restart, while registration lasts until
        // onDestroy; without this check the second register call would make EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button_Version:
                AppVersionUtil.getAppVersion(this);
                break;
            case R.id.Button_time:
               syncTime();
                break;
            case R.id.Button_sys_set:
                AppUtil.toSystemSet(this, "com.android.settings.Settings");
                break;
            case R.id.Button_reboot:
                AppUtil.rebootSystem();
                break;
            default:
                break;
        }
    }



    @Override
    public void onCheckedChangeListener(View v, boolean isChecked) {
    }

    /**
     * MAIN thread mode has EventBus deliver on the UI thread, so the TextView is written directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        switch (messageEvent) {
            case VersionUpdate:
                // Updates only when the label is bound and visible; for example, version 1.0 with
                // event data 1.1 shows "1.0=>1.1".
                if (TextView_Version != null && TextView_Version.getVisibility() == View.VISIBLE) {
                    TextView_Version.setText(AppVersionUtil.getVersionName() + "=>" + messageEvent.getData().toString());
                }
                break;
            default:
                break;
        }

    }


    /**
     * Returns once the request is handed to HttpUtil.post; results show up only through the label
     * and the toasts from the callback.
     */
    public void syncTime(){
        try {

            Map<String, Object> param = new HashMap<>();
            // The only parameter sent; the response's body object is then read for a str field
            // that holds the time text.
            param.put("m", "time");
            HttpUtil.getinstance();
            HttpUtil.post(HttpUtil.BasePath, param, new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    try {
                        // Retrofit leaves the body null for an unsuccessful HTTP status, so that
                        // case ends here with no toast.
                        if (response.body() == null) {
                            return;
                        }
                        JSONObject body = response.body();
                        // If CodeOk rejects the body, nothing is shown and the clock is left
                        // unchanged.
                        if(LinkedTreeMapUtil.CodeOk(body)){
                            JSONObject jsonObject = body.getJSONObject("body");
                            HttpUtil.getValue(jsonObject, "time");
                            String str = HttpUtil.getValue(jsonObject, "str");
                            if (TextView_time != null) {
                                // post queues the write on the view's UI thread, whichever thread
                                // runs this callback.
                                TextView_time.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TextView_time.setText("服务器时间:"+str);
                                    }
                                });
                            }
                            // A false return from setSysDate gives the failure toast; any
                            // exception from JSON access, date parsing or setting the date lands
                            // in the catch below with the exception toast.
                            boolean resultTime=AppUtil.setSysDate(DateUtil.longStrToDate(str));
                            if(resultTime){
                                Toasty.success(BaseApp.getAppContext(),"同步成功").show();
                            }else{
                                Toasty.error(BaseApp.getAppContext(),"同步失败").show();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toasty.error(BaseApp.getAppContext(),"同步异常").show();
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    // Called for transport failures such as no connection or a timeout; its
                    // message differs from the exception toasts so the two cases can be told
                    // apart.
                    Toasty.error(BaseApp.getAppContext(),"获取失败").show();

                }
            });
        } catch (Exception e) {
            // Catches only what is thrown while building or sending the request, not what is
            // thrown inside the callback.
            e.printStackTrace();
            Toasty.error(BaseApp.getAppContext(),"获取异常").show();
        }
    }
}
