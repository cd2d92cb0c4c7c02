/*
 * Receives general Baidu map SDK events: network state changes are ignored, and a permission state
 * of 300 shows an authorization-key error message.
 */
package com.calmevio.orderapp.baidu;

import android.content.Context;

import com.baidu.mapapi.MKGeneralListener;
import com.calmevio.orderapp.uiutil.UIHelperUtil;

/**
 * 网络事件监听listener
 */
public class LocationGeneraListener implements MKGeneralListener {
	private Context mcontext;
	
	public LocationGeneraListener(Context context) {
		mcontext = context;
	}

	@Override
	public void onGetNetworkState(int state) {
	}

	@Override
	public void onGetPermissionState(int state) {
		if (state == 300) {
			UIHelperUtil.showMsg(mcontext, "百度授权钥匙错误！");
		}
	}

}
