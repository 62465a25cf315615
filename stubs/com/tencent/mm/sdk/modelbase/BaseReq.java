// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*): the registry serves only the newer
// com.tencent.mm.opensdk.* packages. Nothing talks to WeChat; see WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

/** A request between the app and WeChat. Types: 2 send message, 3 get message, 4 show message. */
public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
