/*
 * Lets the user choose a location by panning the map, then stores the map center as the chosen
 * point. onCreate registers the activity with ActivityStackManager, binds the buttons and calls
 * initBMapView. That method sets up a my-location overlay and, when the intent's StoreBO has a
 * latitude, a store marker to centre on. The current-position button hides the map behind a
 * loading layout and requests location updates. The listener handles the first non-null fix, then
 * moves the map, shows it again and unregisters itself. The confirm button writes the center to
 * App.longPressLat/longPressLng and finishes. onDestroy unregisters the listener and destroys the
 * App-wide map manager.
 */
package com.calmevio.orderapp.activity;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.baidu.BaiduItemizedOverlay;
import com.calmevio.orderapp.model.StoreBO;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.ActivityStackManager;

/**
 * 选择收货位置到地图，地图的热点位置中心，就是
 */
public class BMapStoreLocation extends MapActivity implements
		android.view.View.OnClickListener {
	private LinearLayout loadingMapviewLayout;
	private MapView mMapView;
	private ImageButton currentPosition;

	/**
	 * Map center captured when confirm is pressed.
	 */
	private GeoPoint takePoint;
	/**
	 * Last fix received by the location listener.
	 */
	private GeoPoint currentPoint;
	private Drawable takeDrawable;
	private BaiduItemizedOverlay  takeOverlay;
	private Drawable storeDrawable;
	private BaiduItemizedOverlay storeOverlay;
	private GeoPoint storePoint;

	private StoreBO intentStoreBo; // 原始的数据

	private App mApp;


	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.getAppManager().addActivity(this);
		intentStoreBo = (StoreBO) this.getIntent().getSerializableExtra(StoreBO.TAG);
		setContentView(R.layout.bmap_store_location);
		mApp = (App) getApplication();
		loadingMapviewLayout = (LinearLayout) findViewById(R.id.loading_mapview_layout);
		currentPosition = (ImageButton) findViewById(R.id.current_position);
		submitBtn = (Button) findViewById(R.id.map_confirm_btn);
		submitBtn.setOnClickListener(this);
		currentPosition.setOnClickListener(this);
		initBMapView();
	}

	private void initBMapView() {
		// Creates the shared manager only if no earlier screen left one in App.
		if (mApp.mBMapManger == null) {
			mApp.initBMapManager();
		}
		super.initMapActivity(mApp.mBMapManger);
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Starts at zoom 21 with the built-in zoom controls enabled.
		mMapView.getController().setZoom(21);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);

		storeDrawable = getResources().getDrawable(R.drawable.icon_map_store);
		takeDrawable = getResources().getDrawable(R.drawable.ico_set_location);
		// Bounds are set to the intrinsic size so the marker drawable has a drawing area.
		storeDrawable.setBounds(0, 0,
				storeDrawable.getIntrinsicWidth(),
				storeDrawable.getIntrinsicHeight());
		takeDrawable.setBounds(0, 0,
				takeDrawable.getIntrinsicWidth(),
				takeDrawable.getIntrinsicHeight());
		//创建我的地址
		mLocationOverlay = new MyLocationOverlay(BMapStoreLocation.this,mMapView);
        mMapView.getOverlays().add(mLocationOverlay);
		storeOverlay = new BaiduItemizedOverlay(storeDrawable, this);
		takeOverlay = new BaiduItemizedOverlay(takeDrawable, this);
		 
		
		// Only the latitude is checked for emptiness; the longitude is parsed as well, so it must
		// be numeric whenever the latitude is present.
		if (!TextUtils.isEmpty(intentStoreBo.getStoreLat())) { // 之前是有坐标点存在的，存在就画一个在地图上
			storePoint = new GeoPoint((int) (Double
					.parseDouble(intentStoreBo.getStoreLat()) * 1E6),
					(int) (Double.parseDouble(intentStoreBo.getStoreLng()) * 1E6));
			OverlayItem overlayItem = new OverlayItem(storePoint, "", null);
			storeOverlay.addOverlay(overlayItem);
			mMapView.getOverlays().add(storeOverlay);
			mMapView.getController().animateTo(storePoint);
		} 
 
		// storePoint stays null when the intent carried no latitude, and the map then keeps its
		// initial center.
		if (storePoint != null) {
			mMapView.getController().animateTo(storePoint);
		}
		// The loading layout is hidden right away, since no location fix is awaited at startup.
		loadingMapviewLayout.setVisibility(View.GONE);
		mMapView.setVisibility(View.VISIBLE);
		mMapView.invalidate();
	}

	 
	private LocationListener mLocationListener = null;
	private MyLocationOverlay mLocationOverlay = null;
	
	
	/**
	 * Location updates are requested only while connected. Otherwise the map shown before onClick
	 * comes back.
	 */
	public void initLocationListener() {

		// Location updates are requested only when the connection detector reports a connection.
		if (App.mConnectionDetector.isConnected()) {
			mLocationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						currentPoint = new GeoPoint(
								(int) (location.getLatitude() * 1E6),
								(int) (location.getLongitude() * 1E6));

						mMapView.getController().animateTo(currentPoint);
						loadingMapviewLayout.setVisibility(View.GONE);
						mMapView.setVisibility(View.VISIBLE);
						// Removing the listener inside its own callback means only the first
						// non-null location moves the map.
						mApp.mBMapManger.getLocationManager().removeUpdates(
								mLocationListener);
					}

				}
			};
			mApp.mBMapManger.getLocationManager().requestLocationUpdates(
					mLocationListener);
		} else {
			// Offline, the map is shown again without being moved, which undoes the hiding done by
			// onClick.
			loadingMapviewLayout.setVisibility(View.GONE);
			mMapView.setVisibility(View.VISIBLE);
		}
	}
	 

	
 

	@Override
	public void onClick(View v) {
	 
		switch (v.getId()) {
		case R.id.map_confirm_btn:
			takePoint = mMapView.getMapCenter();
			// If the center is null or either coordinate is zero or negative, nothing happens and
			// the screen stays open.
			if (takePoint == null || takePoint.getLatitudeE6() <= 0
					|| takePoint.getLongitudeE6() <= 0) {  
			} else {
				// Microdegrees become degrees, e.g. 31230400 gives 31.2304.
				App.longPressLat = takePoint.getLatitudeE6() / 1E6;
				App.longPressLng = takePoint.getLongitudeE6() / 1E6;
                UIHelperUtil.finishActivity(this);
			}
			break;
		case R.id.current_position:
			// The map stays hidden until initLocationListener shows it again, either on the first
			// fix or at once when offline.
			loadingMapviewLayout.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			initLocationListener();
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered before the shared manager is destroyed, and the field is
		// cleared so other screens see no manager.
		if (mApp.mBMapManger != null) {
			mApp.mBMapManger.getLocationManager().removeUpdates(mLocationListener);
			mApp.mBMapManger.destroy();
			mApp.mBMapManger = null;
		}
		ActivityStackManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
