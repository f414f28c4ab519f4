/*
 * ImageView that clips its drawing to a circle centred in the view, with the shorter side as the
 * diameter.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片裁成以控件中心为圆心、短边为直径的圆
 */
public class CircleImageViewPower extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageViewPower(Context context) {
        super(context);
    }

    public CircleImageViewPower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageViewPower(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so it follows size changes; e.g. a 200x120 view gets a
        // circle of radius 60 centred at (100, 60).
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so whatever is drawn after this view is
        // not clipped.
        canvas.restoreToCount(save);
    }
}
