/*
 * Groups map points by their distance on screen and redraws them each time the map stops moving or
 * zooming. Callers fill the item list with addItems. onMapStatusChangeFinish is the only caller of
 * cluster, which removes the previous markers, projects every item to screen pixels and adds each
 * one to the first group whose anchor lies inside the grid box. A group of one shows the item's
 * own icon, and a larger group shows a drawn circle with its count. The markers list holds the
 * overlays added by the last pass, so the next pass can remove them. When the context is
 * DividTimeMapActivity2, each finished move also makes it look up an address.
 */
package cn.zaldarix.app.views.cluster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.zaldarix.app.activity.divid.DividTimeMapActivity2;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 地图点聚合: 作为地图的状态变化监听, 每次地图移动/缩放结束后, 把屏幕上相距小于 GRID_DP 的点合成一组.
 * 单个点用它自己的图标显示, 多个点显示为一个写着点数的圆. 在地图找车页面, 之后还按新的地图中心取地址.
 */
public class ClusterManager<T extends ClusterItem> implements BaiduMap.OnMapStatusChangeListener {

    /** 屏幕上相距小于这个距离 (dp) 的点合为一组 */
    private static final int GRID_DP = 50;

    private final Context context;
    private final BaiduMap map;
    private final List<T> items = new ArrayList<T>();
    /**
     * Holds only the overlays this class added, so each cluster pass can remove exactly what the
     * previous pass drew.
     */
    private final List<Marker> markers = new ArrayList<Marker>();

    public ClusterManager(Context context, BaiduMap map) {
        this.context = context;
        this.map = map;
    }

    /**
     * Nothing is redrawn here or in clearItems; the map changes only at the next finished move,
     * because cluster runs only from onMapStatusChangeFinish.
     */
    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Regrouping happens before the address lookup below.
        cluster();
        // 地图找车: 按移动后的地图中心 重新取地址 (也更新 DividTimeMapActivity2.latLng)
        if (context instanceof DividTimeMapActivity2) {
            DividTimeMapActivity2.rl_current_loc_info.setVisibility(View.GONE);
            ((DividTimeMapActivity2) context).getAddrFromLatLng();
        }
    }

    /**
     * 按当前屏幕位置重新分组并重画
     */
    private void cluster() {
        // Old overlays are removed before the projection check, so if the projection is not ready
        // the map has no cluster markers rather than stale ones.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();

        Projection projection = map.getProjection();
        if (projection == null) {
            return;
        }
        // Converts the grid to pixels: with a density of 2.0, 50 dp gives 100 px.
        int grid = (int) (GRID_DP * context.getResources().getDisplayMetrics().density);
        List<Point> centers = new ArrayList<Point>();
        List<List<T>> groups = new ArrayList<List<T>>();
        for (T item : items) {
            Point p = projection.toScreenLocation(item.getPosition());
            int found = -1;
            for (int i = 0; i < centers.size(); i++) {
                Point c = centers.get(i);
                // A point joins a group when it lies inside a square of side 2*grid centred on the
                // group's first point, not its average, so item order matters. With grid 100,
                // points at (0,0), (99,50) and (150,0) form two groups: the third is 150 px from
                // the first anchor, though only 51 px from the second point.
                if (Math.abs(c.x - p.x) < grid && Math.abs(c.y - p.y) < grid) {
                    found = i;
                    break;
                }
            }
            if (found < 0) {
                centers.add(p);
                List<T> group = new ArrayList<T>();
                group.add(item);
                groups.add(group);
            } else {
                groups.get(found).add(item);
            }
        }

        for (List<T> group : groups) {
            // The group is drawn at its first item's position, the same point its grid box was
            // measured from.
            T first = group.get(0);
            // 画在车辆自己的 (隐藏的, 带车辆信息的) marker 之下, 点击由那些 marker 接收
            MarkerOptions options = new MarkerOptions().position(first.getPosition()).zIndex(8);
            if (group.size() == 1) {
                // The anchor at the bottom centre puts the icon's tip on the point; the count
                // circle below is centred on it instead.
                options.icon(first.getBitmapDescriptor()).anchor(0.5f, 1.0f);
            } else {
                options.icon(BitmapDescriptorFactory.fromView(countView(group.size()))).anchor(0.5f, 0.5f);
            }
            // The marker is kept so that the next pass can remove it.
            markers.add((Marker) map.addOverlay(options));
        }
    }

    /**
     * 显示组内点数的圆形图标
     */
    private TextView countView(int count) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sets a minimum of 40 dp on both sides, so the oval background is a circle unless the
        // text is wider.
        int size = (int) (40 * density);
        TextView tv = new TextView(context);
        tv.setText(String.valueOf(count));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setGravity(Gravity.CENTER);
        tv.setMinWidth(size);
        tv.setMinHeight(size);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.rgb(0x2e, 0x9b, 0x5a));
        bg.setStroke((int) (2 * density), Color.WHITE);
        tv.setBackgroundDrawable(bg);
        return tv;
    }
}
