// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Platforms shown on the share board, and the SSO handlers. */
public class SocializeConfig {
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public void setPlatforms(SHARE_MEDIA... media) {
		platforms.clear();
		if (media != null) platforms.addAll(Arrays.asList(media));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(platforms);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		if (handler == null) return;
		for (int i = 0; i < ssoHandlers.size(); i++) if (ssoHandlers.get(i).getRequestCode() == handler.getRequestCode()) {
			ssoHandlers.set(i, handler);
			return;
		}
		ssoHandlers.add(handler);
	}

	/** The handler for an onActivityResult request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler h : ssoHandlers) if (h.getRequestCode() == requestCode) return h;
		return null;
	}
}
