// Stand-in for the AMap location SDK's internal GPS status listener (not served), as d.java builds
// it: a stopped GPS marks the state as not running.
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {
    final d owner;

    g(d owner) {
        this.owner = owner;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        if (event == GpsStatus.GPS_EVENT_STOPPED) {
            owner.e.b(false);
        }
    }
}
