/* Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service that no
 * registry serves. Kept plain: a post succeeds only with a token. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/** Posts a status; the listener is told on a background thread. */
public class StatusesAPI {
	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Unlike the SDK, nothing reaches Weibo; lat and lon are ignored and the reply is built here.
	 */
	public void update(final String content, String lat, String lon, final RequestListener listener) {
		new Thread(new Runnable() {
			public void run() {
				if (accessToken == null || !accessToken.isSessionValid()) {
					listener.onError(new WeiboException("{\"error_code\":\"21332\",\"error\":\"invalid_access_token\"}"));
				} else if (content == null || content.length() == 0 || content.length() > 140) {
					listener.onError(new WeiboException("{\"error_code\":\"20012\",\"error\":\"Text too long\"}"));
				} else {
					listener.onComplete("{\"text\":\"" + content.replace("\"", "\\\"") + "\"}");
				}
			}
		}).start();
	}
}
