// Stand-in for the Baidu map SDK's gesture settings (not served).
package com.baidu.mapapi.map;

public class UiSettings {
    public boolean scrollGestures = true;
    public boolean zoomGestures = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
