/*
 * TextView that always reports itself as focused, so a marquee ellipsize keeps scrolling without
 * real focus.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直跑马灯的 TextView: 跑马灯只在获得焦点时滚动, 这里始终当作有焦点
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
