/*
 * Lays a custom zoom control, inflated from its own layout, beside a Baidu MapView, with zoom-in,
 * zoom-out and recenter buttons all routed to one onClick. init must supply the MapView first;
 * until then mapController is null and clicks do nothing. The two zoom buttons disable themselves
 * at the map's level limits and re-enable each other.
 */
package com.calmevio.orderapp.baidu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.calmevio.orderapp.App;
import com.calmevio.orderapp.R;

/**
 * 自定义缩放控制器
 */
public class MapZoomController extends LinearLayout implements View.OnClickListener{
	private Context context;
	private LayoutInflater mInflater;	//布局加载器
	private LinearLayout zoomController;
	private Button zoomOutBtn;
	private Button zoomInBtn;
	private Button currentBtn;
	private MapView mapView;
	private MapController mapController;
	
	public MapZoomController(Context context,AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout becomes this view's only child, and all three buttons are looked up
		// inside it.
		zoomController = (LinearLayout) mInflater.inflate(R.layout.custom_map_zoom, null);
		addView(zoomController);
		
		zoomInBtn = (Button) zoomController.findViewById(R.id.map_zoomin);
		zoomInBtn.setOnClickListener(this);
		zoomOutBtn = (Button) zoomController.findViewById(R.id.map_zoomout);
		zoomOutBtn.setOnClickListener(this);
		currentBtn = (Button) zoomController.findViewById(R.id.map_current);
		currentBtn.setOnClickListener(this);
	}
	
	//初始化设置
	public void init(MapView mapView){
		this.mapView = mapView;
		mapController = mapView.getController();
	}
	
	@Override
	public void onClick(View v) {
		if (mapController!=null) {
			switch (v.getId()) {
			case R.id.map_zoomout:
				mapController.zoomOut();
				// The level is read right after zooming, so reaching the lowest level disables
				// zoom-out, while any zoom-out re-enables zoom-in.
				if (mapView.getZoomLevel()==3) {	//zoomLevel range is from 3 to 21
					zoomOutBtn.setEnabled(false);
				}
				zoomInBtn.setEnabled(true);
				break;
			case R.id.map_current:
				//回到当前位置经纬度
				mapController.animateTo(new GeoPoint((int)(App.currentLat*1E6),(int)(App.currentLng*1E6)));
				break;
			case R.id.map_zoomin:
				mapController.zoomIn();
				if (mapView.getZoomLevel()==21) {
					zoomInBtn.setEnabled(false);
				}
				zoomOutBtn.setEnabled(true);
				break;
			default:
				break;
			}
		}
	}

}
