// Stand-in for the Baidu reverse geocoder (a server, not served here). It answers the address of the
// nearest place in the table named by the system property baidu.places (default stubs/places.txt,
// lines "longitude,latitude,address"), on the main thread as the SDK answers; none after destroy().
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        String address = null;
        double best = Double.MAX_VALUE;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("baidu.places", "stubs/places.txt")),
                    StandardCharsets.UTF_8)) {
                String[] place = line.split(",", 3);
                if (place.length < 3 || line.startsWith("#")) {
                    continue;
                }
                double dx = Double.parseDouble(place[0]) - option.location.longitude;
                double dy = Double.parseDouble(place[1]) - option.location.latitude;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    address = place[2];
                }
            }
        } catch (IOException e) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}
