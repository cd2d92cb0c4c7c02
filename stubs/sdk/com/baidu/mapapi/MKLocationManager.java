/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Device location: hands each listener on to Android's LocationManager (GPS and network). */
public class MKLocationManager {
	private final LocationManager locationManager;
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();
	private long minTime = 0;

	MKLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Seconds between notifications (the second value is the distance, unused here). */
	public boolean setNotifyInternal(int maxSeconds, int minSeconds) {
		// Only the second argument is used, as the least interval between updates for later
		// requests, e.g. 10 gives 10000 ms; the first is ignored.
		minTime = minSeconds * 1000L;
		return true;
	}

	/**
	 * Ignores the provider and returns true, whereas the Baidu SDK turns that provider on; both
	 * GPS and network are always requested below.
	 */
	public boolean enableProvider(int provider) {
		return true;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || listeners.containsKey(listener)) {
			return;
		}
		android.location.LocationListener androidListener = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, androidListener);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				locationManager.requestLocationUpdates(provider, minTime, 0, androidListener, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// provider missing or not permitted: the other one may still deliver
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener androidListener = listeners.remove(listener);
		if (androidListener != null) {
			locationManager.removeUpdates(androidListener);
		}
	}
}
