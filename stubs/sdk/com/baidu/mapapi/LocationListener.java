/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

import android.location.Location;

/** Receives device locations from MKLocationManager. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
