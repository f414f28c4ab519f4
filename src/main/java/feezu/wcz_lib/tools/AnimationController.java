/*
 * Fades a view in from transparent to opaque after an optional start delay, making it visible
 * first so the animation can be seen.
 */
package feezu.wcz_lib.tools;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 简单的 View 动画
 */
public class AnimationController {

    /* 淡入: 从透明到不透明 */
    public static void fadeIn(View view, long durationMillis, long delayMillis) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(durationMillis);
        animation.setStartOffset(delayMillis);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
