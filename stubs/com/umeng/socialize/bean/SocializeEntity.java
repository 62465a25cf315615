// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.bean;

/** The share entity of one service (named by its descriptor). */
public class SocializeEntity {
	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}
}
