/*
 * Single-line text switcher: each setText slides the new text in from below while the old text
 * slides out upward. The constructor reads textSize and textColor from the layout attributes,
 * registers itself as the ViewFactory, and sets the two slide animations. TextSwitcher then calls
 * makeView for each of its child TextViews, and each child takes the stored size and colour.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.text.TextUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * 上下滚动切换文字的单行文本 (优惠活动轮播): 每次 setText 新文字从下方滚入, 旧文字向上滚出
 */
public class AutoTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private int textSize;
    private ColorStateList textColor;

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 布局里的 android:textSize / android:textColor 用于显示文字的 TextView
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        // Falls back to 14sp, converted to pixels, when the layout sets no textSize.
        textSize = a.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        // Null when no textColor is given, and makeView then keeps the TextView's default colour.
        textColor = a.getColorStateList(1);
        a.recycle();
        // Both fields must be set before this call, because setFactory builds the child views at
        // once through makeView.
        setFactory(this);
        setInAnimation(createAnim(1f, 0f));
        setOutAnimation(createAnim(0f, -1f));
    }

    /**
     * Offsets are fractions of the view's own height: 1 is one full height below and -1 one full
     * height above. Each animation lasts 500ms.
     */
    private Animation createAnim(float fromY, float toY) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(500);
        return anim;
    }

    @Override
    public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // textSize is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
        // time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textColor != null) {
            tv.setTextColor(textColor);
        }
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return tv;
    }
}
