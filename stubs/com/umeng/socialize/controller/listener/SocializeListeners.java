// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
	private SocializeListeners() {
	}

	/** Share to one platform: onStart before the share, onComplete after (eCode 200 = success). */
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}

	/** Share to several platforms at once. */
	public interface MulStatusListener {
		void onStart();

		void onComplete(MultiStatus multiStatus, int st, SocializeEntity entity);
	}
}
