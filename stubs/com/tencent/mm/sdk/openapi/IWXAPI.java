// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*): the registry serves only the newer
// com.tencent.mm.opensdk.* packages. Nothing talks to WeChat; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Whether the package com.tencent.mm is installed on this device. */
	boolean isWXAppInstalled();

	/** Records the request in WXAPIFactory.lastReq. */
	boolean sendReq(BaseReq req);

	/** Turns the extras of an intent from WeChat into a BaseReq/BaseResp for the handler (see WXAPIFactory). */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
