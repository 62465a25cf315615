// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*): the registry serves only the newer
// com.tencent.mm.opensdk.* packages. Nothing talks to WeChat; see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

/** A web page to share. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		webpageUrl = url;
	}
}
