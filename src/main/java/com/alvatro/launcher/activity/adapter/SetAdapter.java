/*
 * Puts a SlideButton in each app cell and stores the switched-on package as the single AUTOSTART
 * value. Tapping a switch writes the stored value, then rebinds every cell, so the switch that was
 * on before is drawn off. Subclasses replace only isChecked and setChecked to keep a different
 * store.
 */
package com.alvatro.launcher.activity.adapter;

import android.content.Context;
import android.view.View;

import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.ui.SlideButton;
import com.alvatro.launcher.util.SPUtil;

/**
 * 启动设置: each app with a SlideButton; the one switched on is stored as AUTOSTART, so at most one
 * shows on.
 */
public class SetAdapter extends MainAdapter {

    public SetAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.item_set;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Final so the switch listener created below keeps the package of this cell.
        final String packageName = datas.get(position).getPackageName();
        SlideButton button = holder.itemView.findViewById(R.id.BtnMonitorData);
        // SlideButton.setChecked does not call the listener, so binding a cell never writes the
        // store.
        button.setChecked(isChecked(packageName));
        button.setOnCheckedListener(new SlideButton.SlideButtonOnCheckedListener() {
            @Override
            public void onCheckedChangeListener(View v, boolean isChecked) {
                setChecked(packageName, isChecked);
                // Rebinding shows the new single choice: switching on B redraws the previously
                // chosen A as off.
                notifyDataSetChanged();
            }
        });
    }

    protected boolean isChecked(String packageName) {
        // Called on the package, so a missing stored value simply reads as not checked.
        return packageName.equals(SPUtil.get(context, SPUtil.AUTOSTART));
    }

    protected void setChecked(String packageName, boolean checked) {
        if (checked) {
            SPUtil.set(context, SPUtil.AUTOSTART, packageName);
        } else if (isChecked(packageName)) {
            // Clears the value only when this package is the stored one. Switching off A while B
            // is stored keeps B.
            SPUtil.set(context, SPUtil.AUTOSTART, "");
        }
    }
}
