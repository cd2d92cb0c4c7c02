/*
 * Shows a map with one marker at the user's position and one at the store's position, plus a popup
 * view pinned over the map. onCreate starts the App-wide map manager before calling
 * initMapActivity, then builds two item overlays. The user marker comes from
 * App.currentLat/currentLng, and the store marker comes from App.storeBo, with the StoreBO from
 * the launching intent attached to it. onResume, onPause and onDestroy start, stop and finally
 * destroy that same shared manager, and onDestroy also sets App.mBMapManger to null.
 */
package com.calmevio.orderapp.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.baidu.BaiduItemizedOverlay;
import com.calmevio.orderapp.baidu.MapZoomController;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.util.ActivityStackManager;

//百度
public class BMapActivity extends MapActivity {

	// 地图相关变量
	public MapView mMapView = null;

	/**
	 * Popup inflated once by initPopView and added as a child of mMapView.
	 */
	public View popView = null;
	protected LocationListener mLocationListener = null;

	/**
	 * User position in microdegrees, built from App.currentLat/currentLng in onCreate.
	 */
	protected GeoPoint currentPoint;
	// 覆盖物相关
	protected Drawable userDrawable;
	protected Drawable storeDrawable;
	protected BaiduItemizedOverlay userOverlay;
	protected BaiduItemizedOverlay storeOverlay;
	protected GeoPoint storePoint;

    public MapZoomController mapZoom;
	protected App mApp;
	
	/**
	 * StoreBO passed in the intent under StoreBO.TAG; it is handed to the store overlay together
	 * with its marker.
	 */
	private StoreBO intentStoreBo;	//原始的数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mApp = (App) getApplication();
		intentStoreBo = (StoreBO) this.getIntent().getSerializableExtra(StoreBO.TAG);
		setContentView(R.layout.bmap_layout);
		// 初始化地图Activity
		mApp.initBMapManager();
		mApp.mBMapManger.start();
		super.initMapActivity(mApp.mBMapManger);
		mMapView = (MapView) findViewById(R.id.b_mapview);
        mMapView.setDrawOverlayWhenZooming(true);
        
        // Runs only after mMapView is assigned, because initPopView adds the popup to mMapView.
        initPopView();

        mapZoom =  (MapZoomController) findViewById(R.id.mapview_zoom);
        mapZoom.init(mMapView);
		mMapView.getController().setZoom(18);
		storeDrawable = getResources().getDrawable(R.drawable.icon_map_store);
		userDrawable = getResources().getDrawable(R.drawable.icon_map_user);
		userOverlay = new BaiduItemizedOverlay(userDrawable, this);
		storeOverlay = new BaiduItemizedOverlay(storeDrawable, this);
		// Degrees are multiplied by 1E6 and truncated to int, e.g. 39.915 becomes 39915000.
		currentPoint = new GeoPoint((int) (App.currentLat * 1E6),
				(int) (App.currentLng * 1E6));
		OverlayItem userOverlayItem = new OverlayItem(currentPoint, "", null);
		userOverlay.addOverlay(userOverlayItem);
		mMapView.getOverlays().add(userOverlay);
		// use to animate
		mMapView.getController().animateTo(currentPoint);

		// Coordinates are strings parsed with Double.valueOf, so an empty or non-numeric value
		// throws NumberFormatException here and onCreate stops.
		storePoint = new GeoPoint((int) (Double.valueOf(App.storeBo
				.getStoreLat()) * 1E6), (int) (Double.valueOf(App.storeBo
				.getStoreLng()) * 1E6));
		System.out.println(App.longPressLat + App.longPressLng);
		OverlayItem overlayItem = new OverlayItem(storePoint, "", null);
		storeOverlay.addOverlayAndStore(overlayItem, intentStoreBo);
		mMapView.getOverlays().add(storeOverlay);
		// use to animate
		mMapView.getController().animateTo(storePoint);
		mMapView.invalidate();
	}

	
	protected void initPopView() {
		// The null check keeps a second call from adding another popup to the map.
		if(popView == null) {
			popView = super.getLayoutInflater().inflate(R.layout.baidumap_overlay_popup, null);
			// 底部居中，向上偏移 32 像素
			mMapView.addView(popView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					null, 0, -32, MapView.LayoutParams.BOTTOM_CENTER));
			popView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		// Restarts the shared manager on every resume; the null check skips it once onDestroy has
		// cleared the field.
		App app = (App) this.getApplication();
		if (app.mBMapManger != null) {
			app.mBMapManger.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		App app = (App) this.getApplication();
		if (app.mBMapManger != null) {
			app.mBMapManger.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Destroys app.mBMapManger, the manager onCreate started, and clears the field so later
		// null checks in the lifecycle methods skip it.
		App app = (App) this.getApplication();
		if (app.mBMapManger != null) {
			app.mBMapManger.destroy();
			app.mBMapManger = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Also removes this activity from the app's activity stack after the default back
		// handling.
		ActivityStackManager.getAppManager().finishActivity(this);
	}
}
