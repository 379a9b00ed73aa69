// Stand-in for the Baidu location SDK's client (it reads a device, and none is here). The fix comes
// from the system property baidu.location, "longitude,latitude[,radius]" in the coordinate type asked
// for; without it no fix arrives. start() delivers a fix on the main thread at once and then every
// scan span (one fix only when the span is under 1000 ms), until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        handler.post(fix);
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private final Runnable fix = new Runnable() {
        public void run() {
            String setting = System.getProperty("baidu.location");
            if (!started || setting == null) {
                return;
            }
            String[] parts = setting.split(",");
            BDLocation location = new BDLocation(Double.parseDouble(parts[1]), Double.parseDouble(parts[0]),
                    parts.length > 2 ? Float.parseFloat(parts[2]) : 30f);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };
}
