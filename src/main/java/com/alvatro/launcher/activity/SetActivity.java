/*
 * Shows a three-column, vertically scrolling grid of installed apps for the default-app screen.
 * onCreate inflates the layout and runs initView, which titles the top fragment, builds the grid,
 * attaches a SetAdapter bound to the list field, and then calls loadPackageList. loadPackageList
 * refills that list with the apps that are neither this launcher's own package nor flagged as
 * system. Button clicks pass the settings class name to AppUtil.toSystemSet or call
 * AppUtil.rebootSystem.
 */
package com.alvatro.launcher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.adapter.GridSpacingItemDecoration;
import com.alvatro.launcher.activity.adapter.SetAdapter;
import com.alvatro.launcher.activity.fragment.TopFragment;
import com.alvatro.launcher.activity.ui.SlideButton;
import com.alvatro.launcher.bean.AppInfo;
import com.alvatro.launcher.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认应用
 */
public class SetActivity extends BaseActivity implements View.OnClickListener, SlideButton.SlideButtonOnCheckedListener {


    private RecyclerView recyclerView;
    private SetAdapter setAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Backing list shared with the adapter: initView passes this instance before loading, and
     * loadPackageList clears and refills the same instance.
     */
    List<AppInfo> list=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
    }

    /**
     * 打开界面
     */
    public static void luncher() {
        Intent intent = new Intent();
        intent.setClass(BaseApp.getAppContext(), SetActivity.class);
        //从Application上下文启动，需要新任务栈
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApp.getAppContext().startActivity(intent);
    }

    /**
     * 初始化界面信息
     */
    private void initView() {
        // The cast assumes activity_set hosts a TopFragment under fragment_top; if
        // findFragmentById returns null, setTtitle throws a NullPointerException.
        TopFragment topFragment = (TopFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_top);
        topFragment.setTtitle("默认应用");

        recyclerView = findViewById(R.id.grid_recycler);
        //设置3列，上下滚动
        mLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Added once per onCreate, so decorations do not stack; the 3 matches the layout manager's
        // span count above.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));


        // The adapter is attached while the list is still empty, so the grid exists before
        // loadPackageList fills the list and calls setDatas again.
        setAdapter = new SetAdapter(this);
        setAdapter.setDatas(list);
        recyclerView.setAdapter(setAdapter);

        loadPackageList();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载应用列表（排除本应用和系统应用）
     */
    private void loadPackageList() {
        // Clearing first means a repeated call replaces the contents instead of appending
        // duplicates.
        list.clear();
        List<AppInfo> list2=new ArrayList<>();
        List<AppInfo> listOld= AppUtil.getPkgListNew();
        List<AppInfo> appinfoTag = new ArrayList<>();
        List<AppInfo> appinfoSys = new ArrayList<>();
        // The own-package test comes before the system flag, so this launcher is dropped even when
        // it is not marked as system; for entries [this app, a system app, a user app], only the
        // user app reaches list2.
        for (int i = 0; i < listOld.size(); i++) {
            AppInfo appinfo=listOld.get(i);
            if(appinfo.getPackageName().equals(getPackageName())){
                appinfoSys.add(appinfo);
            }else if(listOld.get(i).isSystem()){
                appinfoSys.add(appinfo);
            }else{
                list2.add(appinfo);
            }
        }

        // The final order is appinfoTag followed by list2, with each kept in the order
        // AppUtil.getPkgListNew returned.
        list.addAll(appinfoTag);
        list.addAll(list2);

        setAdapter.setDatas(list);

    }



    @Override
    protected void onStart() {
        super.onStart();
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
        // Dispatches on view id; any other id falls to default and is ignored.
        switch (v.getId()) {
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
        // BtnMonitorData is the only case matched and it does nothing, so toggles have no effect
        // on this screen.
        switch (v.getId()) {
            case R.id.BtnMonitorData:
                break;
        }
    }
}
