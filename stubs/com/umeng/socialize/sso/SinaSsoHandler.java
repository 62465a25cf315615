// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	/** onActivityResult request code of this handler (the stand-in's own number). */
	public static final int REQUEST_CODE = 5701;

	public SinaSsoHandler() {
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}
}
