// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT
}
