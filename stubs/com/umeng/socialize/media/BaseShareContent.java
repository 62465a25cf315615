// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Share content meant for one platform: text, title, image and link. */
public abstract class BaseShareContent implements UMediaObject {
	private String shareContent, title, targetUrl;
	private UMediaObject shareMedia;

	/** The platform this content is for. */
	public abstract SHARE_MEDIA getTargetPlatform();

	public void setShareContent(String text) {
		shareContent = text;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	public UMediaObject getShareMedia() {
		return shareMedia;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getTargetPlatform() + ", title=" + title + ", content=" + shareContent + ", url=" + targetUrl + ", media=" + shareMedia + "]";
	}
}
