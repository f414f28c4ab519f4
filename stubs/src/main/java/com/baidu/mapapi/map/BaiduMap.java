// Stand-in for the Baidu map SDK: the map controller of a MapView. It keeps the map status
// (centre, zoom), the overlays and the info window, and calls the listeners the app registers:
// status-change listeners after setMapStatus/animateMapStatus (posted to the main Looper, no
// animation) and while the user drags the map; click listeners when the user taps the MapView.
// As with the real map, a hidden marker (visible false) is not drawn but still answers taps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView mapView;
    private MapStatus status = new MapStatus(new LatLng(31.2304, 121.4737), 12f);
    private final List<Overlay> overlays = new ArrayList<>();
    InfoWindow infoWindow;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean buildingsEnabled;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Posted at once, before any layout; Baidu's map calls it only after the map has finished
     * loading.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    /**
     * Stored but never read; Baidu's map draws 3D buildings when this is on.
     */
    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    /**
     * Stored but never read; the stub always draws the plain base, unlike Baidu's map, which
     * changes its imagery by type.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** The new status applies at once; the listener hears start/change/finish from the main Looper. */
    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        final MapStatus old = status;
        final MapStatus next = update.applyTo(status);
        status = next;
        redraw();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusChangeListener;
                if (l != null) {
                    l.onMapStatusChangeStart(old);
                    l.onMapStatusChange(next);
                    l.onMapStatusChangeFinish(next);
                }
            }
        });
    }

    /** Same as setMapStatus: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay o : new ArrayList<>(overlays)) {
            o.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        redraw();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        if (window != null && window.view != null) {
            infoWindow = window;
            mapView.addInfoView(window.view);
        }
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        redraw();
    }

    void redraw() {
        mapView.invalidate();
        mapView.requestLayout();
    }

    /** Visible markers, lowest zIndex first (drawing order). */
    List<Marker> visibleMarkers() {
        return markers(true);
    }

    /** Markers (only the visible ones, or all), lowest zIndex first. */
    private List<Marker> markers(boolean visibleOnly) {
        List<Marker> list = new ArrayList<>();
        for (Overlay o : overlays) {
            if (o instanceof Marker && (o.visible || !visibleOnly) && ((Marker) o).position != null && ((Marker) o).icon != null) {
                list.add((Marker) o);
            }
        }
        Collections.sort(list, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return a.zIndex - b.zIndex;
            }
        });
        return list;
    }

    /** A tap on the map at view pixel (x, y): the top-most marker under it, else a map click. */
    void onTap(Context context, float x, float y) {
        List<Marker> markers = markers(false);
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            Bitmap b = m.icon.getBitmap(context);
            if (b == null) {
                continue;
            }
            Point p = projection.toScreenLocation(m.position);
            float left = p.x - m.anchorX * b.getWidth();
            float top = p.y - m.anchorY * b.getHeight();
            if (x >= left && x <= left + b.getWidth() && y >= top && y <= top + b.getHeight()) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onDragStart() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
    }

    /** Moves the centre by (dx, dy) view pixels. */
    void onDrag(float dx, float dy) {
        Point centre = new Point((int) (mapView.getWidth() / 2f + dx), (int) (mapView.getHeight() / 2f + dy));
        status = new MapStatus(getProjection().fromScreenLocation(centre), status.zoom);
        redraw();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
        }
    }

    void onDragEnd() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }
}
