/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo), a sign-in and sharing service that no
 * registry serves. Kept plain: a post succeeds only with a token. */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

/** Posts a message and answers in JSON: "data" is null on failure. */
public class TAPI {
	public TAPI(String oauthVersion) {
	}

	/**
	 * Unlike the SDK, nothing reaches Tencent Weibo; format and clientip go unused.
	 */
	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		if (oAuth == null || oAuth.getAccessToken() == null || oAuth.getAccessToken().length() == 0) {
			return "{\"data\":null,\"errcode\":0,\"msg\":\"check sign error\",\"ret\":3}";
		}
		return "{\"data\":{\"id\":\"" + System.currentTimeMillis() + "\"},\"errcode\":0,\"msg\":\"ok\",\"ret\":0}";
	}

	public void shutdownConnection() {
	}
}
