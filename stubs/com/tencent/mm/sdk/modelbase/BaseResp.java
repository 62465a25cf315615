// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*): the registry serves only the newer
// com.tencent.mm.opensdk.* packages. Nothing talks to WeChat; see WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request: errCode is one of ErrCode. */
public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
