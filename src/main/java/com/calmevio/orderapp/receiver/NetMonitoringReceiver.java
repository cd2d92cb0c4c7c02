/*
 * Ignores the broadcast's contents and recomputes both App flags from the current state on every
 * broadcast it receives.
 */
package com.calmevio.orderapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmevio.orderapp.App;

/**
 * 网络变化监听: 更新是否联网和是否 WIFI
 */
public class NetMonitoringReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		App.isNetConnect = App.mConnectionDetector.isConnected();
		App.isWifiConnect = App.isWifiConnected(context);
	}
}
