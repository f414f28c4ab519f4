package cn.zaldarix.app.views.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 放在 LinearLayout 里按 layout_weight 分配大小、可以展开/收起的 RelativeLayout:
 * 收起时 weight 动画到 0, 展开时回到布局里给的 weight. 初始为展开.
 * 布局属性: app:ael_duration 动画时长毫秒 (默认 300).
 */
public class ExpandableWeightLayout extends BaseExpandableLayout {

    /** 布局里给的 weight (展开时的 weight) */
    private float expandWeight = -1;

    public ExpandableWeightLayout(Context context) {
        this(context, null);
    }

    public ExpandableWeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void animateTo(boolean open) {
        // The params must be LinearLayout.LayoutParams, or the cast throws.
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        // -1 means the weight has not been captured yet. It is taken once, on the first animateTo,
        // from whatever weight the params hold at that moment.
        if (expandWeight < 0) {
            expandWeight = lp.weight;
        }
        cancelAnimation();
        // Starts from the current weight, so reversing in mid-animation continues from where it
        // is. A weight of 1 collapsing animates from 1 to 0.
        ValueAnimator weightAnimator = ValueAnimator.ofFloat(lp.weight, open ? expandWeight : 0f);
        weightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.weight = (Float) animation.getAnimatedValue();
                setLayoutParams(lp);
            }
        });
        start(weightAnimator, open);
    }
}
