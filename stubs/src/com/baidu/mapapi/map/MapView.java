// Stand-in for the Baidu map SDK's MapView (a renderer, not served): a plain container that draws
// no map. Like the SDK's view it holds a map surface and a logo (children 0 and 1) plus the scale
// and zoom controls, and it keeps its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private final View scale;
    private final View zoom;
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFDDE8D0);
        addView(new View(context));
        addView(new View(context));
        addView(scale = new View(context));
        addView(zoom = new View(context));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scale.setVisibility(show ? VISIBLE : GONE);
    }

    public void showZoomControls(boolean show) {
        zoom.setVisibility(show ? VISIBLE : GONE);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        removeAllViews();
        map.setMyLocationEnabled(false);
    }
}
