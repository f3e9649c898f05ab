package com.alvatro.launcher.activity.adapter;

import android.content.Context;

import com.alvatro.launcher.util.SPUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 禁止卸载: like SetAdapter, but each switch adds or removes its package in the UNSTALLAPK JSON
 * string array that MainActivity reads.
 */
public class UnstallAdapter extends SetAdapter {

    public UnstallAdapter(Context context) {
        super(context);
    }

    private List<String> blocked() {
        return new Gson().fromJson(SPUtil.get(context, SPUtil.UNSTALLAPK, "[]"), new TypeToken<List<String>>() {
        }.getType());
    }

    @Override
    protected boolean isChecked(String packageName) {
        return blocked().contains(packageName);
    }

    @Override
    protected void setChecked(String packageName, boolean checked) {
        List<String> list = blocked();
        list.remove(packageName);
        if (checked) list.add(packageName);
        SPUtil.set(context, SPUtil.UNSTALLAPK, new Gson().toJson(list));
    }
}
