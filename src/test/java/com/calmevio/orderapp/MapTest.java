/*
 * Drives the app's map screens under Robolectric with taps, clicks and simulated locations, then
 * checks what each screen shows and what it leaves in App's static fields. The static position
 * fields on App are set before a screen is built, because the screens read them when they lay out
 * their maps. The store map is built through an ActivityController, so the test can later run the
 * map's teardown and check which map manager it released. The two place pickers are started
 * directly.
 */
package com.calmevio.orderapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapView;
import com.calmevio.orderapp.activity.BMapActivity;
import com.calmevio.orderapp.activity.BMapStoreLocation;
import com.calmevio.orderapp.activity.GetPlaceByMapActivity;
import com.calmevio.orderapp.model.StoreBO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class MapTest extends AppTestCase {

	/**
	 * A press is a DOWN followed by an UP at the same point. Each event carries the current uptime
	 * as both its down time and its event time, so a long press needs the main looper advanced
	 * between the two calls.
	 */
	private static void touch(MapView map, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void storeMapShowsBothMarkersAndItsZoomStopsAtTheEnds() {
		logIn();
		// Set before the activity is built, so the current-position button has a place to return
		// to later: 31.2 degrees is 31200000 in the map's millionths of a degree.
		App.currentLat = 31.2;
		App.currentLng = 121.4;
		App app = (App) RuntimeEnvironment.getApplication();
		app.mBMapMan = new BMapManager(app);
		ActivityController<BMapActivity> controller = Robolectric.buildActivity(BMapActivity.class,
				new Intent().putExtra(StoreBO.TAG, App.storeBo)).setup();
		BMapActivity activity = controller.get();
		MapView map = activity.mMapView;
		// The test name says both markers are drawn: the store's and the current position's.
		assertEquals(2, map.getOverlays().size());
		// 31230400 millionths is 31.2304 degrees, not the 31.2 set above, so the map opens on the
		// store's marker rather than on the device.
		assertEquals(31230400, map.getMapCenter().getLatitudeE6());

		// the store's marker stands at the centre: tapping it tells the store's name and address
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2 - 5);
		// The press lands five pixels above the centre, on the marker drawn there. The toast puts
		// the name and the address on separate lines, joined by a newline.
		touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 - 5);
		assertEquals("鲜果小铺\n上海市黄浦区南京东路100号", ShadowToast.getTextOfLatestToast());

		// Twenty clicks are more than the 18 steps between the ends. The zoom climbs to its top of
		// 21, the extra clicks change nothing, and the zoom-in button is disabled.
		for (int i = 0; i < 20; i++) {
			activity.findViewById(R.id.map_zoomin).performClick();
		}
		assertEquals(21, map.getZoomLevel());
		assertFalse(activity.findViewById(R.id.map_zoomin).isEnabled());
		// From 21, eighteen clicks reach the bottom of 3 and the last two do nothing. At that end
		// zoom-out is disabled and zoom-in is enabled again.
		for (int i = 0; i < 20; i++) {
			activity.findViewById(R.id.map_zoomout).performClick();
		}
		assertEquals(3, map.getZoomLevel());
		assertFalse(activity.findViewById(R.id.map_zoomout).isEnabled());
		assertTrue(activity.findViewById(R.id.map_zoomin).isEnabled());
		// Recentres on the current position set at the start, read back as 31200000.
		activity.findViewById(R.id.map_current).performClick();
		assertEquals(31200000, map.getMapCenter().getLatitudeE6());

		// closing the map ends the manager it started, not the one the login keeps for the position
		controller.pause().stop().destroy();
		// The teardown clears mBMapManger, but leaves alone the mBMapMan that was set on the
		// application before the activity was built.
		assertNull(app.mBMapManger);
		assertNotNull(app.mBMapMan);
	}

	@Test
	public void currentPositionWaitsForTheDeviceLocationAndAStoreWithoutAPlaceKeepsTheScreenOpen() {
		logIn();
		// Granted before the screen starts, so its location request is allowed once the
		// current-position button is tapped.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		StoreBO noPlace = new StoreBO();
		noPlace.setStoreName("新店");
		BMapStoreLocation activity = start(BMapStoreLocation.class, new Intent().putExtra(StoreBO.TAG, noPlace));
		MapView map = (MapView) activity.findViewById(R.id.bmapView);
		// A store with a name but no coordinates gives a single overlay. Until a place is known,
		// the confirm button below leaves the screen open.
		assertEquals(1, map.getOverlays().size());
		activity.findViewById(R.id.map_confirm_btn).performClick();
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.current_position).performClick();
		// The loading layout stays visible until a location fix arrives.
		assertTrue(shown(activity.findViewById(R.id.loading_mapview_layout)));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.5);
		here.setLongitude(114.3);
		here.setTime(System.currentTimeMillis());
		// The simulated fix is queued on the main looper. Idling the looper runs the callback,
		// which hides the loading layout and recentres the map: 30.5 degrees becomes 30500000.
		shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(activity.findViewById(R.id.loading_mapview_layout)));
		assertEquals(30500000, map.getMapCenter().getLatitudeE6());

		// Now that a place is known, confirm closes the screen and leaves the chosen longitude in
		// App.longPressLng.
		activity.findViewById(R.id.map_confirm_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(114.3, App.longPressLng, 1e-6);
	}

	@Test
	public void aLongPressChoosesThePlaceAndShowsItsAddress() throws Exception {
		// No login here. The picker opens centred on these coordinates, so a press at the map's
		// centre picks them.
		App.currentLat = 31.2304;
		App.currentLng = 121.4737;
		final GetPlaceByMapActivity activity = start(GetPlaceByMapActivity.class, null);
		// Before any long press, confirm only shows a prompt and the screen stays.
		activity.findViewById(R.id.map_confirm_btn).performClick();
		assertEquals("请在地图上长按，选择您店铺的位置", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		MapView map = (MapView) activity.findViewById(R.id.bmapsView);
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2);
		// Holding for a second of looper time lets the long-press timeout fire before the finger
		// lifts. Without it, the gesture would be a plain tap and no place would be chosen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2);
		// The bubble title is filled after the press is handled, so the test waits for text
		// instead of reading it at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(activity, R.id.map_bubbleTitle).length() > 0;
			}
		});
		// The title is built from the pressed point's coordinates, which here are the centre set
		// at the start.
		assertEquals("北纬31.2304度 东经121.4737度附近", text(activity, R.id.map_bubbleTitle));
		activity.findViewById(R.id.map_confirm_btn).performClick();
		assertTrue(activity.isFinishing());
		// Confirm now closes the picker and stores the chosen latitude, compared within 1e-4
		// degrees.
		assertEquals(31.2304, App.longPressLat, 1e-4);
	}
}
