/*
 * A map point that ClusterManager can group: its position, and the icon it shows when it stands
 * alone.
 */
package cn.zaldarix.app.views.cluster;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * 可以被 ClusterManager 聚合的地图点: 位置和单独显示时的图标
 */
public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
