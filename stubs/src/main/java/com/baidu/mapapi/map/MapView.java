// Stand-in for the Baidu map SDK: the map widget. A FrameLayout (so layouts can hold it) that
// draws a plain background with the visible markers of its BaiduMap, holds the info window view
// above its point, turns taps into marker/map clicks and drags into map moves.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int BASE_COLOR = 0xFFEDEAE2;

    private BaiduMap map;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These two do nothing here, whereas the Baidu MapView resumes and pauses its map rendering in
     * them.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Drops pending callbacks, overlays and the info window. */
    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
        map.clear();
    }

    void addInfoView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null && window.position != null && window.view.getParent() == this) {
            View v = window.view;
            Point p = map.getProjection().toScreenLocation(window.position);
            int l = p.x - v.getMeasuredWidth() / 2;
            int t = p.y + window.yOffset - v.getMeasuredHeight();
            v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a flat colour and the markers are drawn, with no map tiles, roads or labels as the
        // Baidu MapView shows.
        canvas.drawColor(BASE_COLOR);
        Projection projection = map.getProjection();
        for (Marker m : map.visibleMarkers()) {
            Bitmap b = m.icon.getBitmap(getContext());
            if (b != null) {
                Point p = projection.toScreenLocation(m.position);
                canvas.drawBitmap(b, p.x - m.anchorX * b.getWidth(), p.y - m.anchorY * b.getHeight(), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only a one-finger tap or drag is handled here; extra pointers fall to the default case,
        // so there is no pinch or double-tap zoom as in the Baidu MapView.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    map.onDragStart();
                }
                if (dragging) {
                    map.onDrag(lastX - x, lastY - y);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.onDragEnd();
                } else {
                    map.onTap(getContext(), x, y);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.onDragEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
