/*
 * Vertical wheel picker drawn directly on a canvas. The item at index selected sits at the
 * vertical centre, and the other items are stacked one itemHeight apart above and below it, all
 * shifted by the current drag offset moveLen. onTouchEvent adds finger movement to moveLen and
 * moves selected by one each time the offset passes half a row, keeping the leftover offset.
 * onDraw sizes and fades each label by its distance from the centre. On release the offset snaps
 * to zero and the listener receives the selected text.
 */
package cn.zaldarix.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: 上下拖动选择一项, 选中项居中放大显示, 松手后回到最近的一项并回调 onSelect
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    /** 一行的高度 (px) */
    private final float itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private final float minTextSize;

    /**
     * Replaced by reference in setData, and it must not be null, because drawing and touch
     * handling call size() on it.
     */
    private List<String> data = new ArrayList<String>();
    private int selected;
    /** 拖动偏移, 正数表示内容向下移 */
    private float moveLen;
    private float lastY;
    private onSelectListener selectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 40dp per row, converted to pixels once at construction.
        itemHeight = 40 * density;
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        selectListener = listener;
    }

    public void setData(List<String> data) {
        this.data = data;
        // A new list always starts at its first item with no drag offset.
        selected = 0;
        moveLen = 0;
        invalidate();
    }

    /**
     * 选中第 selected 项 (不回调)
     */
    public void setSelected(int selected) {
        // Out-of-range indexes are ignored, and the current selection stays.
        if (selected >= 0 && selected < data.size()) {
            this.selected = selected;
            moveLen = 0;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // E.g. view height 200, itemHeight 80, selected 2, moveLen 0: item 3 is drawn at y 180
            // and item 0 at y -60.
            float y = centerY + (i - selected) * itemHeight + moveLen;
            float distance = Math.abs(y - centerY);
            // Skips rows more than half the view height plus one row from the centre, since they
            // cannot be visible.
            if (distance > getHeight() / 2f + itemHeight) {
                continue;
            }
            // 离中间越远字越小越淡
            float scale = Math.max(0f, 1f - distance / (getHeight() / 2f + itemHeight));
            // Scale 1 at the centre gives maxTextSize, and the size falls linearly to minTextSize
            // at the skip distance.
            paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
            // Alpha runs from 255 at the centre down to 80 at the skip distance, always on the
            // same grey.
            paint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs on y, instead of putting
            // the baseline on y.
            canvas.drawText(data.get(i), x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastY;
                lastY = event.getY();
                // 移动超过半行就换选中项
                while (moveLen > itemHeight / 2 && selected > 0) {
                    selected--;
                    moveLen -= itemHeight;
                }
                // At either end of the list these loops stop, so moveLen can grow past half a row
                // while dragging beyond the first or last item; the release branch resets it.
                while (moveLen < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    moveLen += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps straight to the selected row without animation and then reports
                // it; the size check means an empty list reports nothing.
                moveLen = 0;
                invalidate();
                if (selectListener != null && selected < data.size()) {
                    selectListener.onSelect(data.get(selected));
                }
                break;
        }
        // Returning true after ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }
}
