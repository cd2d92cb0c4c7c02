/* Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), a sharing service that no registry
 * serves. Kept plain: a message is sent only by a registered app. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
