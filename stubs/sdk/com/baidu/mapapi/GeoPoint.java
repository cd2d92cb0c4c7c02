/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

/** A point in micro-degrees. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
