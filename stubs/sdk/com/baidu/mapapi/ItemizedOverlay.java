/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a renderer with
 * device location and a geocoding service, kept plain (no tiles). Written from the app's calls. */
package com.baidu.mapapi;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/** Markers drawn with one Drawable; a tap within a marker's bounds calls onTap(index). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private Item focus;

	public ItemizedOverlay(Drawable marker) {
		this.marker = marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Empty here, so items are fetched with createItem on each tap; the Baidu SDK's populate reads
	 * and caches them.
	 */
	protected void populate() {
	}

	public void setFocus(Item item) {
		focus = item;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		int halfWidth = Math.max(1, marker.getIntrinsicWidth()) / 2;
		int height = Math.max(1, marker.getIntrinsicHeight());
		for (int i = size() - 1; i >= 0; i--) {
			Point p = mapView.getProjection().toPixels(createItem(i).getPoint(), null);
			if (Math.abs(event.getX() - p.x) <= halfWidth && event.getY() <= p.y && event.getY() >= p.y - height) {
				return onTap(i);
			}
		}
		return false;
	}
}
