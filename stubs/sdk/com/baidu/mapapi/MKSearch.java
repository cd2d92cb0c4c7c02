/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

import java.util.Locale;

/** Geocoding: reverseGeocode answers the listener with an address computed from the point. */
public class MKSearch {
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null;
	}

	public int reverseGeocode(GeoPoint point) {
		if (listener == null || point == null) {
			return -1;
		}
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		// Answers at once with text built from the coordinates, where Baidu's service looks the
		// address up online and answers later.
		info.strAddr = String.format(Locale.US, "北纬%.4f度 东经%.4f度附近",
				point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
		listener.onGetAddrResult(info, 0);
		return 0;
	}
}
