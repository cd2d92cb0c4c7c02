/* Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service that no
 * registry serves. Kept plain: a post succeeds only with a token. */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private final String token;

	/**
	 * expiresIn is ignored; SDK tokens expire.
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0;
	}
}
