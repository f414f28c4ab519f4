/*
 * Holds the state and animation plumbing shared by the expandable layouts. expand and collapse
 * call the listener's pre-hook, then the subclass's animateTo, which builds a ValueAnimator and
 * passes it to start. start records the target state at once, so isExpanded reports the target
 * during the animation, and it wires up the listener callbacks. Only the latest animator is kept,
 * and both subclasses call cancelAnimation before starting another.
 */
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
 * 可展开/收起的 RelativeLayout 的共同部分: 展开状态, 动画时长 (app:ael_duration, 默认 300 毫秒),
 * 监听, 以及动画开始、结束时对监听的通知 (被取消的动画不通知结束).
 */
abstract class BaseExpandableLayout extends RelativeLayout {

    protected boolean expanded = true;
    protected ExpandableLayoutListener listener;
    private final int duration;
    private ValueAnimator animator;

    BaseExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        // Read in the base constructor, before any subclass reads its own attributes; it is 300 ms
        // when the attribute is absent.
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
        animateTo(true);
    }

    public void collapse() {
        if (listener != null) listener.onPreClose();
        animateTo(false);
    }

    /** 从当前状态动画到展开 (open) 或收起 */
    protected abstract void animateTo(boolean open);

    /** 动画正常结束时, 通知监听之前调用 */
    protected void onAnimationFinished() {
    }

    protected void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    protected void start(ValueAnimator newAnimator, final boolean open) {
        // Set before the animation runs, so a second call in mid-animation already sees the new
        // target.
        expanded = open;
        animator = newAnimator;
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            // There is one flag per animator. Android still calls onAnimationEnd after a cancel,
            // and this flag keeps a superseded animation from reporting onOpened or onClosed.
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
                // Subclass cleanup runs even with no listener. The listener then gets
                // onAnimationEnd, followed by onOpened or onClosed.
                onAnimationFinished();
                if (listener == null) return;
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
