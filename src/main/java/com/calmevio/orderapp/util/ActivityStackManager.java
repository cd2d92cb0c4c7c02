/*
 * Keeps one process-wide stack of open activities so that all of them can be closed at once.
 * Screens add themselves, finishActivity removes one and finishes it, and AppExit drains the stack
 * from the top.
 */
package com.calmevio.orderapp.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 界面栈管理, 用于退出应用时关闭所有界面
 */
public class ActivityStackManager {
	private static ActivityStackManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityStackManager() {
	}

	/**
	 * Synchronized so that two threads making the first call can't each create an instance.
	 */
	public static synchronized ActivityStackManager getAppManager() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 退出应用: 关闭所有界面 (不调用 System.exit) */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			// finishActivity removes the peeked activity, which is what ends the loop; an activity
			// that is already finishing is only removed.
			finishActivity(activityStack.peek());
		}
	}
}
