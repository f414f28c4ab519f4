/*
 * Measures a grid RecyclerView's height as the sum of all its rows, so a wrap_content list inside
 * a scrolling parent shows every row and not just the visible ones. onMeasure leaves empty lists
 * and exact height specs to GridLayoutManager. Otherwise it measures the first item of each row at
 * a fixed cell width, adds that item's margins and item-decoration insets, and hands each view
 * back to the recycler.
 */
package cn.zaldarix.app.tools;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 高度按全部内容计算的 GridLayoutManager, 让放在 ScrollView 里的 RecyclerView (wrap_content)
 * 显示所有行: 每行取第一个格子的高度相加
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int count = getItemCount();
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        // An EXACTLY height spec already fixes the height, and with no items there is nothing to
        // add up, so both cases use the default measuring.
        if (count == 0 || heightMode == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthSpec);
        int spanCount = getSpanCount();
        // Each cell gets the padded-in width split evenly; e.g. width 720px, 20px padding on each
        // side and 4 spans gives 170px cells. Integer division drops any remainder.
        int cellWidthSpec = View.MeasureSpec.makeMeasureSpec(
                (width - getPaddingLeft() - getPaddingRight()) / spanCount, View.MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        // Steps by spanCount so only the first item of each row is measured, and its height stands
        // for the whole row; e.g. 10 items with 4 spans measures items 0, 4 and 8, which makes
        // three rows.
        for (int i = 0; i < count; i += spanCount) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // An UNSPECIFIED parent spec lets a wrap_content child take its natural height, while
            // a fixed p.height stays exact.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0, p.height);
            view.measure(cellWidthSpec, childHeightSpec);
            Rect insets = new Rect();
            calculateItemDecorationsForChild(view, insets);
            height += view.getMeasuredHeight() + p.topMargin + p.bottomMargin + insets.top + insets.bottom;
            // Returns the view so the real layout pass can reuse it.
            recycler.recycleView(view);
        }
        setMeasuredDimension(width, height);
    }
}
