/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

/** One marker: a point with a title and a snippet. */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final Object snippet;

	public OverlayItem(GeoPoint point, String title, Object snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet == null ? null : snippet.toString();
	}
}
