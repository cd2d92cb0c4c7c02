/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

import android.content.Context;

/** The SDK's engine: holds the location manager; any key is accepted. */
public class BMapManager {
	private final MKLocationManager locationManager;
	private boolean started;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context.getApplicationContext());
	}

	/**
	 * The listener is never called here, while the Baidu SDK reports its key check through
	 * onGetPermissionState.
	 */
	public boolean init(String key, MKGeneralListener listener) {
		return key != null;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
