// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.sso;

import android.content.Intent;

/** A platform's single-sign-on handler; the stand-in has no SSO, so the callback does nothing. */
public abstract class UMSsoHandler {
	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
