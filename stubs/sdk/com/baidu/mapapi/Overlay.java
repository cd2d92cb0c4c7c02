/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

import android.view.MotionEvent;

/** A layer on the map that may take touches. */
public abstract class Overlay {

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
