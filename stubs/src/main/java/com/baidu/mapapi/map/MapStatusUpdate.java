// Stand-in for the Baidu map SDK: a change to apply to the map status (see MapStatusUpdateFactory).
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    private final MapStatus status;
    private final float zoomBy;

    MapStatusUpdate(MapStatus status, float zoomBy) {
        this.status = status;
        this.zoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus current) {
        float zoom = current.zoom + zoomBy;
        if (status != null && !Float.isNaN(status.zoom)) {
            zoom = status.zoom;
        }
        zoom = Math.max(3f, Math.min(21f, zoom));
        return new MapStatus(status != null && status.target != null ? status.target : current.target, zoom);
    }
}
