// Stand-in for the Baidu map SDK: converts between screen pixels of the MapView and map points,
// using Web-Mercator maths around the current map status (256 px world at zoom 0).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(status.zoom);
        double x = mercX(status.target.longitude, world) + point.x - width / 2.0;
        double y = mercY(status.target.latitude, world) + point.y - height / 2.0;
        double lng = x / world * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, lng);
    }

    public Point toScreenLocation(LatLng latLng) {
        double world = worldSize(status.zoom);
        double x = mercX(latLng.longitude, world) - mercX(status.target.longitude, world) + width / 2.0;
        double y = mercY(latLng.latitude, world) - mercY(status.target.latitude, world) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    private static double mercX(double lng, double world) {
        return (lng + 180.0) / 360.0 * world;
    }

    private static double mercY(double lat, double world) {
        double r = Math.toRadians(Math.max(-85, Math.min(85, lat)));
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * world;
    }
}
