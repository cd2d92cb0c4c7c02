/* Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), a sign-in and sharing service that no
 * registry serves. Kept plain: a post succeeds only with a token. */
package com.weibo.sdk.android;

import android.os.Bundle;

/** Told how a sign-in ended: the token is "access_token" in the values. */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();
}
