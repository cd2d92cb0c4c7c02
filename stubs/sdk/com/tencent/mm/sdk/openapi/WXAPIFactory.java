/* Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), a sharing service that no registry
 * serves. Kept plain: a message is sent only by a registered app. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private boolean registered;

			public boolean registerApp(String id) {
				registered = id != null && id.equals(appId);
				return registered;
			}

			// Unlike the SDK, nothing is handed to WeChat here.
			public boolean sendReq(SendMessageToWX.Req req) {
				return registered && req != null && req.message != null;
			}
		};
	}
}
