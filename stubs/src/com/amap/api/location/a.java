// Stand-in for the AMap location SDK's internal GPS state (not served), with just what d.java uses:
// the time of the last fix with three satellites (i) and whether GPS is running (b).
package com.amap.api.location;

public class a {
    long i;
    boolean gpsRunning;

    void b(boolean running) {
        gpsRunning = running;
    }

    // the SDK's location listener type that d keeps
    public static class a_2 {
    }
}
