/*
 * Animates a RelativeLayout's height between zero and its natural height. onMeasure measures the
 * children normally, then replaces the height with animHeight while an animation runs, or with 0
 * when collapsed. animateTo measures the target height with the last specs and animates
 * animHeight, requesting a layout on each frame. onAnimationFinished sets animHeight back to -1,
 * so the final height follows the expanded flag.
 */
package cn.zaldarix.app.views.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.zaldarix.app.R;

/**
 * 可以展开/收起 (高度动画) 的 RelativeLayout.
 * 布局属性: app:ael_expanded 初始是否展开 (默认 true), app:ael_duration 动画时长毫秒 (默认 300).
 * 展开后的高度就是普通 RelativeLayout 在同样尺寸要求下的高度.
 */
public class ExpandableRelativeLayout extends BaseExpandableLayout {

    /** 动画中的当前高度, 不在动画中为 -1 */
    private int animHeight = -1;
    /** 上次 onMeasure 收到的尺寸要求 */
    private int lastWidthSpec;
    private int lastHeightSpec;

    public ExpandableRelativeLayout(Context context) {
        this(context, null);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        // Overrides the base default of true; a layout that starts collapsed measures to zero
        // height from its first pass.
        expanded = a.getBoolean(R.styleable.ExpandableLayout_ael_expanded, true);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Kept so that expandedHeight can measure again outside a layout pass. Before the first
        // pass both are 0, which MeasureSpec reads as UNSPECIFIED.
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (animHeight >= 0) {
            setMeasuredDimension(getMeasuredWidth(), animHeight);
        } else if (!expanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    @Override
    protected void animateTo(boolean open) {
        // The target is computed before the running animation is cancelled; expandedHeight
        // restores animHeight and expanded, so the start point below is unaffected.
        int to = open ? expandedHeight() : 0;
        cancelAnimation();
        // Reversing in mid-animation continues from the current animated height: collapsing at 120
        // px while expanding towards 200 px animates from 120 to 0.
        int from = animHeight >= 0 ? animHeight : (expanded ? getHeight() : 0);
        // Set at once, so a layout before the first frame already uses the start height.
        animHeight = from;
        ValueAnimator heightAnimator = ValueAnimator.ofInt(from, to);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        start(heightAnimator, open);
    }

    /* 用上次父布局给的尺寸要求量出展开后的高度 */
    private int expandedHeight() {
        int wasAnim = animHeight;
        boolean was = expanded;
        animHeight = -1;
        expanded = true;
        // forceLayout makes measure call onMeasure again even with unchanged specs; otherwise a
        // cached collapsed or animated height could come back.
        forceLayout();
        measure(lastWidthSpec, lastHeightSpec);
        expanded = was;
        animHeight = wasAnim;
        return getMeasuredHeight();
    }

    @Override
    protected void onAnimationFinished() {
        animHeight = -1;
        requestLayout();
    }
}
