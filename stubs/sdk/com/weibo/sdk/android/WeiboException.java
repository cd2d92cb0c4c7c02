/* Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service that no
 * registry serves. Kept plain: a post succeeds only with a token. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
