/* Stand-in for the JPush SDK (cn.jpush.android.api), a push service that no registry serves.
 * Kept plain: starting and stopping the service do nothing here; a push arrives as JPush's
 * broadcast, which a test or a run sends. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void stopPush(Context context) {
	}
}
