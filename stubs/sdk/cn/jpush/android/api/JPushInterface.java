/* Stand-in for the JPush SDK (cn.jpush.android.api), a push service that no registry serves.
 * Kept plain: starting and stopping the service do nothing here; a push arrives as JPush's
 * broadcast, which a test or a run sends. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	/** Broadcasts JPush sends to the app's receiver, with the push's extras as JSON in EXTRA_EXTRA. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}
}
