// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/** Result of a share to several platforms: a status code per platform (200 = success). */
public class MultiStatus {
	private final int stCode;
	private final Map<SHARE_MEDIA, Integer> codes = new LinkedHashMap<SHARE_MEDIA, Integer>();

	public MultiStatus(int stCode) {
		this.stCode = stCode;
	}

	public int getStCode() {
		return stCode;
	}

	public void setPlatformCode(SHARE_MEDIA platform, int code) {
		codes.put(platform, code);
	}

	public Map<SHARE_MEDIA, Integer> getPlatformCode() {
		return codes;
	}

	@Override
	public String toString() {
		return "MultiStatus [st=" + stCode + ", " + codes + "]";
	}
}
