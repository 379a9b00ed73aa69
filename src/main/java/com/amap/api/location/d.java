/*
 * Registers GPS listeners on the LocationManager and reacts to satellite status. The listener
 * objects are created with the instance and handed this object. One call subscribes them on the
 * gps provider, another removes them, and the private handler writes a timestamp into the shared
 * state passed to the constructor.
 */
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Iterator;

public class d {
	Context f;
	public LocationManager a = null;
	LocationListener b = new e(this);
	LocationListener c = new f(this);
	a e;
	a.a_2 d;

	d(Context context, LocationManager manager, a.a_2 listener,
			a state) {
		f = context;
		a = manager;
		e = state;
		d = listener;
	}

	void a() {
	}

	@SuppressLint("MissingPermission")
	void a(long minTime, float minDistance) {
		try {
			// Callbacks are bound to the context's main looper, not the calling thread, though a
			// calling thread without a looper still gets one prepared.
			Looper looper = f.getMainLooper();
			if (Looper.myLooper() == null)
				Looper.prepare();
			a.addGpsStatusListener(g);
			a.requestLocationUpdates("gps", minTime, minDistance,
					c, looper);
			// This second listener always uses a fixed 5000 ms, zero-distance rate, whatever the
			// caller passes.
			a.requestLocationUpdates("gps", 5000L, 0.0F,
					b, looper);
		} 
		catch (Throwable exception) {
			// Any failure, such as a SecurityException without location permission, is printed and
			// swallowed, so earlier registrations stay in place.
			exception.printStackTrace();
		}
	}

	void b() {
		if (c != null)
			a.removeUpdates(c);
		if (g != null)
			a.removeGpsStatusListener(g);
		if (b != null)
			a.removeUpdates(b);
	}

	private void a(int i, GpsStatus gpsstatus) {
		if (i == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int maxSatellites = gpsstatus.getMaxSatellites();
			Iterator<GpsSatellite> satellites = gpsstatus.getSatellites()
					.iterator();
			int used = 0;
			// The loop stops once the count passes the reported maximum, so used never exceeds
			// maxSatellites + 1.
			while (satellites.hasNext() && used <= maxSatellites) {
				GpsSatellite satellite = satellites.next();
				if (satellite.usedInFix())
					used++;
			}

			// record the time once at least three satellites are used in a fix
			if (used >= 3) {
				// elapsedRealtime is the monotonic time since boot, so the stored value is
				// unaffected by wall-clock changes.
				e.i = SystemClock.elapsedRealtime();
			}

		} else if (i == GpsStatus.GPS_EVENT_STOPPED) {
			e.b(false);
		}
	}

	private final GpsStatus.Listener g = new g(this);
}
