/*
 * Binds a list of AppInfo to grid cells showing icon and label, and sends taps and long presses to
 * one listener. The listener receives only the item view; it gets the position back from the
 * ViewHolder stored as that view's tag. Subclasses change the cell layout through getLayout and
 * add to the binding in onBindViewHolder, reading datas and context directly.
 */
package com.alvatro.launcher.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvatro.launcher.R;
import com.alvatro.launcher.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon and label of each AppInfo. The item view's tag is its ViewHolder, so listeners read the
 * adapter position from the view they get.
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {
    protected final Context context;
    /**
     * Starts empty rather than null, so binding works before setDatas is called.
     */
    protected List<AppInfo> datas = new ArrayList<>();
    private OnRecyclerViewItemClickListener onItemClickListener;

    public MainAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<AppInfo> datas) {
        // The caller's list is kept as it is, not copied, so later changes the caller makes to it
        // show only after another notify.
        this.datas = datas;
        // Rebinds every cell, because any part of the list may have changed.
        notifyDataSetChanged();
    }

    public List<AppInfo> getDatas() {
        return datas;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Any layout returned here must contain ImageView_icon and TextView_name, since ViewHolder
     * looks both up.
     */
    protected int getLayout() {
        return R.layout.item_app;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(getLayout(), parent, false));
        // The tag is how listeners get from the clicked view to its holder and adapter position.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the cells were
                // created still receives the clicks.
                if (onItemClickListener != null) onItemClickListener.onItemClick(v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) onItemClickListener.onItemLongClick(v);
                // Returning true consumes the long press, so a normal click does not follow it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position comes from the RecyclerView and is within getItemCount.
        AppInfo info = datas.get(position);
        holder.icon.setImageDrawable(info.getAppIcon());
        holder.name.setText(info.getAppName());
    }

    @Override
    public int getItemCount() {
        // A null list from setDatas counts as empty instead of throwing here.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Missing ids would leave these fields null and make binding throw.
            icon = itemView.findViewById(R.id.ImageView_icon);
            name = itemView.findViewById(R.id.TextView_name);
        }
    }
}
