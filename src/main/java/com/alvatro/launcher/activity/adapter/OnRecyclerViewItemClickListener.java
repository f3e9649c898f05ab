package com.alvatro.launcher.activity.adapter;

import android.view.View;

/**
 * Tap and long-press on a grid item; the item view's tag is its RecyclerView.ViewHolder.
 */
public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view);

    void onItemLongClick(View view);
}
