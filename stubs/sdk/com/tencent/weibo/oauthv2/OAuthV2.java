/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo), a sign-in and sharing service that no
 * registry serves. Kept plain: a post succeeds only with a token. */
package com.tencent.weibo.oauthv2;

import java.io.Serializable;

/** The sign-in's credentials. */
public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
