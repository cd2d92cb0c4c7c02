/* Stand-in for the Tencent Weibo SDK (com.tencent.weibo), a sign-in and sharing service that no
 * registry serves. Kept plain: a post succeeds only with a token. */
package com.tencent.weibo.oauthv2;

/** Sign-in: the user's approval is taken as given, and the credentials get a token. */
public class OAuthV2Client {

	public static boolean authorize(OAuthV2 oAuth) {
		oAuth.setAccessToken("token-" + System.currentTimeMillis());
		return true;
	}
}
