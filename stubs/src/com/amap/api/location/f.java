// Stand-in for an AMap location SDK internal listener (not served), as d.java builds it: it keeps
// the last location the GPS provider reports.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

class f implements LocationListener {
    final d owner;
    Location last;

    f(d owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        last = location;
    }
}
