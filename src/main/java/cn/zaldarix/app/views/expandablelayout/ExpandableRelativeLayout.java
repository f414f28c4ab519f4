package cn.zaldarix.app.views.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.zaldarix.app.R;

/**
 * 可以展开/收起 (高度动画) 的 RelativeLayout.
 * 布局属性: app:ael_expanded 初始是否展开 (默认 true), app:ael_duration 动画时长毫秒 (默认 300).
 * 展开后的高度就是普通 RelativeLayout 在同样尺寸要求下的高度.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    private boolean expanded;
    private int duration;
    /** 动画中的当前高度, 不在动画中为 -1 */
    private int animHeight = -1;
    private ValueAnimator animator;
    /** 上次 onMeasure 收到的尺寸要求 */
    private int lastWidthSpec;
    private int lastHeightSpec;
    private ExpandableLayoutListener listener;

    public ExpandableRelativeLayout(Context context) {
        this(context, null);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        expanded = a.getBoolean(R.styleable.ExpandableLayout_ael_expanded, true);
        duration = a.getInteger(R.styleable.ExpandableLayout_ael_duration, 300);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (animHeight >= 0) {
            setMeasuredDimension(getMeasuredWidth(), animHeight);
        } else if (!expanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    public void expand() {
        if (listener != null) listener.onPreOpen();
        // 用上次父布局给的尺寸要求量出展开后的高度
        int wasAnim = animHeight;
        boolean was = expanded;
        animHeight = -1;
        expanded = true;
        forceLayout();
        measure(lastWidthSpec, lastHeightSpec);
        int target = getMeasuredHeight();
        expanded = was;
        animHeight = wasAnim;
        animateHeight(target, true);
    }

    public void collapse() {
        if (listener != null) listener.onPreClose();
        animateHeight(0, false);
    }

    private void animateHeight(int to, final boolean open) {
        if (animator != null) {
            animator.cancel();
        }
        int from = animHeight >= 0 ? animHeight : (expanded ? getHeight() : 0);
        expanded = open;
        animHeight = from;
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) listener.onAnimationStart();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) return;
                animHeight = -1;
                requestLayout();
                if (listener != null) {
                    listener.onAnimationEnd();
                    if (open) {
                        listener.onOpened();
                    } else {
                        listener.onClosed();
                    }
                }
            }
        });
        animator.start();
    }
}
