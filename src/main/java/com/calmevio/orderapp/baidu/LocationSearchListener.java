/*
 * Receives a reverse-geocoding result and stores the address string in one of two App static
 * fields, chosen by the constructor flag. Only then does it send MSG_ADDRESS_FOUND to the handler,
 * so the field is already set when the message arrives.
 */
package com.calmevio.orderapp.baidu;

import android.os.Handler;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKSearchListener;
import com.calmevio.orderapp.App;

/**
 * 反查地址的结果: 保存地址后通知界面 (消息 131073)
 */
public class LocationSearchListener implements MKSearchListener {
	public static final int MSG_ADDRESS_FOUND = 131073;
	private Handler mHandler;
	private boolean isCurrentLocation;

	/**
	 * @param isCurrentLocation true: 当前位置的地址 (App.currentAddress); false: 长按位置的地址 (App.longPressAddress)
	 */
	public LocationSearchListener(Handler handler, boolean isCurrentLocation) {
		mHandler = handler;
		this.isCurrentLocation = isCurrentLocation;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo result, int iError) {
		// A nonzero error code or a missing result is dropped silently: no field changes and no
		// message is sent.
		if (iError != 0 || result == null) {
			return;
		}
		if (isCurrentLocation) {
			App.currentAddress = result.strAddr;
		} else {
			App.longPressAddress = result.strAddr;
		}
		mHandler.sendEmptyMessage(MSG_ADDRESS_FOUND);
	}
}
