// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	private UMServiceFactory() {
	}

	/** A new share service for the descriptor (e.g. "com.umeng.share"). */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
