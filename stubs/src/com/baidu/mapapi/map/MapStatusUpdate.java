// Stand-in for the Baidu map SDK's map status change (not served): a new zoom, a new centre, or both.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLng center;

    MapStatusUpdate(MapStatus status, LatLng center) {
        this.status = status;
        this.center = center;
    }

    MapStatus applyTo(MapStatus current) {
        return status != null ? status : new MapStatus(current.zoom, center);
    }
}
