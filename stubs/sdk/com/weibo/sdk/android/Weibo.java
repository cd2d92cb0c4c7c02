/* Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service that no
 * registry serves. Kept plain: a post succeeds only with a token. */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

/** Sign-in: the user's approval is taken as given, and the listener gets a token for the app key. */
public class Weibo {
	private final String appKey;

	private Weibo(String appKey) {
		this.appKey = appKey;
	}

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo(appKey);
	}

	/**
	 * Calls back before returning; the SDK first shows its login dialog.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "token-" + appKey);
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
