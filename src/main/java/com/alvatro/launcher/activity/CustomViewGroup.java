package com.alvatro.launcher.activity;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class CustomViewGroup extends ViewGroup {
    public CustomViewGroup(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.v("customViewGroup", "********** Status bar swipe intercepted");
        // Returning true for every event keeps all touches from reaching child views.
        return true;
    }

    /**
     * Children are never positioned, since layout does nothing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
