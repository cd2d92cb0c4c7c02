/*
 * Shows a Baidu map centred on the app's stored position, lets the user long-press to place a
 * store marker, looks up that point's address on a worker thread, and on confirm copies the chosen
 * coordinates into static fields on App. Long presses arrive at the handler as MSG_VIEW_LONGPRESS,
 * which acts only when locationGeoPoint is non-null. It then moves the marker, records the point
 * and starts getAddressName, whose search listener posts MSG_ADDRESS_FOUND back to the same
 * handler to fill the popup. The map manager shared through App is started in onCreate and
 * onResume, stopped in onPause, and destroyed and nulled in onDestroy.
 */
package com.calmevio.orderapp.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;
import com.calmevio.orderapp.baidu.BaiduItemizedOverlay;
import com.calmevio.orderapp.baidu.LocationGeneraListener;
import com.calmevio.orderapp.baidu.LocationSearchListener;
import com.calmevio.orderapp.baidu.LongPressOverlay;
import com.calmevio.orderapp.baidu.MapZoomController;
import com.calmevio.orderapp.uiutil.UIHelperUtil;
import com.calmevio.orderapp.util.ActivityStackManager;

import java.util.List;

/**
 * 选择在地图上
 * 
 */
public class GetPlaceByMapActivity extends MapActivity implements
		View.OnClickListener {

	public static final String TAG = GetPlaceByMapActivity.class
			.getSimpleName();

	private MapView mapView;
	private MapController mapController;
	
	private BaiduItemizedOverlay currentOverlay;
	private BaiduItemizedOverlay longPressOverlay;
	private List<Overlay> mapOverlays;

	private MapZoomController mapZoom;

	private Button titleBtn;

	private Drawable currentDrawable;

	private Drawable longPressDrawable;

	/**
	 * Read from App once, when the activity object is constructed, so later changes to
	 * App.currentLat do not move the initial centre.
	 */
	private double locationLat = App.currentLat;
	private double locationLng = App.currentLng;

	/**
	 * Zero means nothing has been chosen yet; onClick tests longPressLat against 0, so a point
	 * lying exactly on latitude 0 reads as no selection.
	 */
	private double longPressLat = 0;
	private double longPressLng = 0;

	private OverlayItem overlayitem = null;
	public View popView;

	public final int MSG_VIEW_LONGPRESS = 10001;
	
	public GeoPoint locationGeoPoint;
	private MKSearch mMKSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getplace_bymap);
		ActivityStackManager.getAppManager().addActivity(this);

		titleBtn = (Button) findViewById(R.id.map_confirm_btn);
		titleBtn.setOnClickListener(this);

		currentDrawable = this.getResources().getDrawable(
				R.drawable.map_user_location);
		
		longPressDrawable = this.getResources().getDrawable(
				R.drawable.map_store_location);

		App app = (App) this.getApplication();
		// The manager is built and initialised only when App holds none, as on first use or after
		// onDestroy has set it to null.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(App.BMapKey, new LocationGeneraListener(this));
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		mapView = (MapView) findViewById(R.id.bmapsView);
		mapView.setClickable(true);
		
		initPopView();
		// 放大缩小控制按钮
		mapZoom = (MapZoomController) findViewById(R.id.map_controller_layout);
		mapZoom.init(mapView);

		mapController = mapView.getController();//获得mapview地图的控制器
		mapView.removeViewAt(1);//删除百度地图的放大缩小按钮 
		mapController.setZoom(16);//指定缩放比例
		
		// Degrees become integer microdegrees by multiplying and truncating, e.g. 31.2304 becomes
		// 31230400.
		GeoPoint currentPoint = new GeoPoint((int) (locationLat * 1E6),
				(int) (locationLng * 1E6));

		// The marker drawable needs bounds set to its intrinsic size before the overlay can draw
		// it.
		currentDrawable.setBounds(0, 0, currentDrawable.getIntrinsicWidth(),
				currentDrawable.getIntrinsicHeight());
		mapController.setCenter(currentPoint);

		currentOverlay = new BaiduItemizedOverlay(currentDrawable,
				this);
		longPressOverlay = new BaiduItemizedOverlay(longPressDrawable,
				this);

		OverlayItem overlayItem = new OverlayItem(currentPoint, "", null);
		currentOverlay.addOverlay(overlayItem);
		
		mapOverlays = mapView.getOverlays();
		mapOverlays.add(currentOverlay);
		// The long-press overlay is given this activity's handler, whose MSG_VIEW_LONGPRESS case
		// reacts to long presses.
		mapOverlays.add(new LongPressOverlay(this, mapView, handler,
				mapController));
	}
	
	/**
	 * Inflates the popup only once and pins it bottom-centre with a y offset of -20; its position
	 * is a null point, not a map coordinate.
	 */
	private void initPopView(){
		if (popView == null) {
			popView = super.getLayoutInflater().inflate(
					R.layout.baidumap_overlay_popup, null);
			mapView.addView(popView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, null, 0, -20,
					MapView.LayoutParams.BOTTOM_CENTER));
			popView.setVisibility(View.VISIBLE);
		}
	}
	// 反查长按位置的地址名称
	Runnable getAddressName = new Runnable() {
		public void run() {
			App app = (App) GetPlaceByMapActivity.this.getApplication();
			// A new search object replaces the field on every long press.
			mMKSearch = new MKSearch();
			mMKSearch.init(app.mBMapMan,
					new LocationSearchListener(handler, false));
			// Converts the stored degrees back to microdegrees for the reverse geocode request.
			int longitude = (int) (longPressLng * 1E6);
			int latitude = (int) (longPressLat * 1E6);
			mMKSearch.reverseGeocode(new GeoPoint(latitude, longitude));
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_VIEW_LONGPRESS:// 接受长按视图变化
				
				if(locationGeoPoint!=null){
					overlayitem = new OverlayItem(locationGeoPoint, null,
							"正在地址加载...");
					// Removing index 0 first keeps at most one long-press marker on the overlay.
					if (longPressOverlay.size() > 0)// 如果已经有图层Drawable，则删除
						longPressOverlay.removeOverlay(0);

					// Microdegrees back to degrees, e.g. 31230400 / 1E6 = 31.2304.
					longPressLat = locationGeoPoint.getLatitudeE6() / 1E6;
					longPressLng = locationGeoPoint.getLongitudeE6() / 1E6;
					
					popView.setVisibility(View.VISIBLE);
					longPressOverlay.addOverlay(overlayitem);
					longPressOverlay.setFocus(overlayitem);
					mapOverlays.add(longPressOverlay);
					mapView.invalidate();
					// The address lookup runs off the UI thread; its outcome returns through the
					// handler.
					new Thread(getAddressName).start();
				}
				break;
			case LocationSearchListener.MSG_ADDRESS_FOUND://查询完地址图层后通知显示
				TextView desc = ((TextView) popView.findViewById(R.id.map_bubbleTitle));
				// The text comes from the static App.longPressAddress, not from the message
				// itself.
				desc.setText(App.longPressAddress);
				popView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		App app = (App) this.getApplication();
		// Restarts the manager stopped in onPause; the check covers a manager already nulled by
		// onDestroy.
		if (app.mBMapMan != null) {
			app.mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onPause() {

		App app = (App) this.getApplication();
		if (app.mBMapMan != null) {
			app.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		App app = (App) this.getApplication();
		if (app.mBMapMan != null) {
			// Destroying and nulling it makes the next onCreate build and initialise a fresh
			// manager.
			app.mBMapMan.destroy();
			app.mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		ActivityStackManager.getAppManager().finishActivity(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_confirm_btn:// 确定
		
			// Until a long press has set a latitude, confirming only shows a prompt and the screen
			// stays open.
			if (longPressLat==0) {
				UIHelperUtil.showMsg(this, "请在地图上长按，选择您店铺的位置");
			} else {
				// The choice is handed back through static App fields rather than an activity
				// result.
				App.longPressLat = longPressLat;
				App.longPressLng = longPressLng;				
				UIHelperUtil.finishActivity(this);

			}
			break;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Finishes with the reverse transition and returns true, so the event is not passed on to
		// the superclass handling; the stack manager lets go of this screen as onBackPressed does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityStackManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.back_incoming,
					R.anim.back_outgoing);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
