// Stand-in for the Baidu map SDK: a labelled place of the base map, passed to
// BaiduMap.OnMapClickListener.onMapPoiClick. The stand-in's plain base map has no such labels.
package com.baidu.mapapi.map;

/**
 * Empty here; Baidu's MapPoi carries the place's name, position and uid.
 */
public final class MapPoi {
}
