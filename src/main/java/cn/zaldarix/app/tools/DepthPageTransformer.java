/*
 * Page transformer for ViewPager: a page leaving to the left slides as usual, while the page
 * entering from the right stays in place, fading in and growing from 75% to full size.
 */
package cn.zaldarix.app.tools;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 切页动画: 左滑出的页面保持不动, 右边进入的页面从后面淡入并由小变大 (景深效果)
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        if (position < -1) {
            // 完全在左边看不见
            view.setAlpha(0);
        } else if (position <= 0) {
            // 向左移出: 用默认的滑动
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {
            // 从右边进入: 淡入, 抵消滑动, 缩放
            view.setAlpha(1 - position);
            // Example: at position 0.5 the page has alpha 0.5, is shifted back by half its width,
            // and is scaled to 0.75 + 0.25 × 0.5 = 0.875.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // 完全在右边看不见
            view.setAlpha(0);
        }
    }
}
