/*
 * Callback receiving the clicked view and its position in the list.
 */
package cn.zaldarix.app.adapter;

import android.view.View;

/**
 * RecyclerView 行点击回调
 */
public interface MyItemClickListener {
    void onItemClick(View v, int postion);
}
