/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

import android.graphics.Point;

/** Screen pixels to points and back: linear around the map centre, 256 pixels per world at level 0. */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double microDegreesPerPixel() {
		return 360e6 / (256.0 * (1 << mapView.zoomLevel));
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = microDegreesPerPixel();
		GeoPoint center = mapView.center;
		// Latitude scales like longitude here, unlike the Mercator projection Baidu's maps use, so
		// points far from the centre land away from where the SDK would put them.
		return new GeoPoint((int) (center.getLatitudeE6() - (y - mapView.getHeight() / 2) * scale),
				(int) (center.getLongitudeE6() + (x - mapView.getWidth() / 2) * scale));
	}

	public Point toPixels(GeoPoint point, Point out) {
		double scale = microDegreesPerPixel();
		GeoPoint center = mapView.center;
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(mapView.getWidth() / 2 + (point.getLongitudeE6() - center.getLongitudeE6()) / scale);
		out.y = (int) Math.round(mapView.getHeight() / 2 - (point.getLatitudeE6() - center.getLatitudeE6()) / scale);
		return out;
	}
}
