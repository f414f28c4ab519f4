/*
 * Toggle drawn by hand. The inherited CompoundButton keeps the checked state and flips it on each
 * click, and onDraw paints a rounded track and a white knob from that state.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮: 圆角滑轨 + 圆形滑块, 点击切换选中状态 (CompoundButton 的 setChecked / isChecked /
 * setOnCheckedChangeListener)
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // With the background and button drawables removed, only what onDraw paints is shown.
        setBackgroundDrawable(null);
        setButtonDrawable(null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws on every state change, including changes made from code.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 48x28dp; resolveSize lets an exact spec, or a smaller at-most spec
        // from the parent, take precedence.
        int w = resolveSize((int) (48 * density), widthMeasureSpec);
        int h = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // An inset of 8% of the height keeps the knob off the track edge; e.g. height 56 gives pad
        // 4.48 and knob radius 23.52.
        float pad = h * 0.08f;
        // 滑轨: 选中绿色, 未选中灰色
        rect.set(0, 0, w, h);
        paint.setColor(isChecked() ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xcc, 0xcc, 0xcc));
        // A corner radius of half the height makes both ends of the track fully round.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        // 滑块: 选中在右, 未选中在左
        float r = h / 2 - pad;
        float cx = isChecked() ? w - pad - r : pad + r;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, h / 2, r, paint);
    }
}
