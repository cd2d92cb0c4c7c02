/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

/** Moves and zooms its MapView; zoom levels run from 3 to 21. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int level) {
		mapView.zoomLevel = Math.max(3, Math.min(21, level));
		mapView.invalidate();
		return mapView.zoomLevel;
	}

	public boolean zoomIn() {
		int before = mapView.zoomLevel;
		return setZoom(before + 1) != before;
	}

	public boolean zoomOut() {
		int before = mapView.zoomLevel;
		return setZoom(before - 1) != before;
	}

	public void animateTo(GeoPoint point) {
		// Jumps straight to the point; the Baidu SDK animates the move.
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mapView.center = point;
			mapView.invalidate();
		}
	}
}
