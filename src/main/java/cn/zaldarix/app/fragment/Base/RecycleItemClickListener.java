/*
 * Callback that CommonRceycleAdapter invokes with the clicked row's item.
 */
package cn.zaldarix.app.fragment.Base;

import android.view.View;

/**
 * 列表项点击回调, entity 为被点击行对应的数据
 */
public interface RecycleItemClickListener<T> {
    void onItemClick(View v, T entity);
}
