/*
 * Handles three JPush broadcasts. A received message or notification rings once through
 * RepeatingAlarm and, when App.isContinueBell is set, schedules that same broadcast to repeat. An
 * opened notification parses its extra JSON into an OrderBO and opens OrderDetailActivity with it.
 */
package com.calmevio.orderapp.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.calmevio.orderapp.App;
import com.calmevio.orderapp.activity.OrderDetailActivity;
import com.calmevio.orderapp.model.OrderBO;
import com.calmevio.orderapp.util.HttpUtil;

/**
 * JPush 推送接收: 新订单响铃 (开启响铃提醒时每隔一段时间重复, 直到查看未处理订单或注销);
 * 点开通知后查看该订单
 */
public class MyReceiver extends BroadcastReceiver {
	/** 重复响铃的间隔 */
	private static final long RING_INTERVAL = 30 * 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
				|| JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			// The first ring is sent at once; the alarm only covers the repeats.
			Intent ring = new Intent(context, RepeatingAlarm.class);
			ring.setAction("repeating");
			context.sendBroadcast(ring);
			if (App.isContinueBell) {
				// Request code 0 and the same Intent give an equal PendingIntent every time, so
				// setRepeating replaces the earlier alarm rather than adding another. Cancelling
				// needs an equal Intent: class RepeatingAlarm, action "repeating".
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, ring, 0);
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// For a message at time T, it rings at T, then T+30 s, T+60 s and so on.
				alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RING_INTERVAL,
						RING_INTERVAL, sender);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			OrderBO orderBO = HttpUtil.getObjectFromGson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), OrderBO.class);
			// An extra that yields no order opens nothing.
			if (orderBO == null) {
				return;
			}
			App.isOrder = true;
			Intent detail = new Intent(context, OrderDetailActivity.class);
			detail.putExtra("MyReceiver", "MyReceiver");
			detail.putExtra(OrderBO.TAG, orderBO);
			// Needed because the context here is not an Activity.
			detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(detail);
		}
	}
}
