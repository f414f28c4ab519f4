package cn.zaldarix.app.views.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zaldarix.app.R;

/**
 * 放在 LinearLayout 里按 layout_weight 分配大小、可以展开/收起的 RelativeLayout:
 * 收起时 weight 动画到 0, 展开时回到布局里给的 weight. 初始为展开.
 * 布局属性: app:ael_duration 动画时长毫秒 (默认 300).
 */
public class ExpandableWeightLayout extends RelativeLayout {

    private boolean expanded = true;
    private int duration;
    /** 布局里给的 weight (展开时的 weight) */
    private float expandWeight = -1;
    private ValueAnimator animator;
    private ExpandableLayoutListener listener;

    public ExpandableWeightLayout(Context context) {
        this(context, null);
    }

    public ExpandableWeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        duration = a.getInteger(R.styleable.ExpandableLayout_ael_duration, 300);
        a.recycle();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    public void expand() {
        if (listener != null) listener.onPreOpen();
        animateWeight(true);
    }

    public void collapse() {
        if (listener != null) listener.onPreClose();
        animateWeight(false);
    }

    private void animateWeight(final boolean open) {
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        if (expandWeight < 0) {
            expandWeight = lp.weight;
        }
        if (animator != null) {
            animator.cancel();
        }
        expanded = open;
        animator = ValueAnimator.ofFloat(lp.weight, open ? expandWeight : 0f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.weight = (Float) animation.getAnimatedValue();
                setLayoutParams(lp);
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
                if (canceled || listener == null) return;
                listener.onAnimationEnd();
                if (open) {
                    listener.onOpened();
                } else {
                    listener.onClosed();
                }
            }
        });
        animator.start();
    }
}
