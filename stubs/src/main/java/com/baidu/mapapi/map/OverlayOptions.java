// Stand-in for the Baidu map SDK: options describing an overlay to add with BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
