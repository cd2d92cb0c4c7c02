/*
 * Passes every map touch to a GestureDetector. On a long press, the touched pixel is converted to
 * a map point through the MapView's projection and written directly into the activity's
 * locationGeoPoint field. Only after that is MSG_VIEW_LONGPRESS sent to the handler, so the point
 * is already set when the message is handled.
 */
package com.calmevio.orderapp.baidu;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calmevio.orderapp.activity.GetPlaceByMapActivity;

/**
 * 长按地图选点: 把长按的位置交给界面的 locationGeoPoint, 并通知 MSG_VIEW_LONGPRESS
 */
public class LongPressOverlay extends Overlay {
	private GetPlaceByMapActivity mActivity;
	private MapView mMapView;
	private Handler mHandler;
	private GestureDetector gestureDetector;

	public LongPressOverlay(GetPlaceByMapActivity activity, MapView mapView, Handler handler,
			MapController mapController) {
		mActivity = activity;
		mMapView = mapView;
		mHandler = handler;
		gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				mActivity.locationGeoPoint = mMapView.getProjection().fromPixels((int) e.getX(), (int) e.getY());
				mHandler.sendEmptyMessage(mActivity.MSG_VIEW_LONGPRESS);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// Returns whether the detector consumed this event.
		return gestureDetector.onTouchEvent(event);
	}
}
