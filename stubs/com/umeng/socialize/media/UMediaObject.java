// Stand-in for the Umeng social share SDK (com.umeng.socialize): the real SDK is not served by any
// registry. Nothing leaves the device; see UMSocialService for what a share does.
package com.umeng.socialize.media;

/** Something that can be shared: an image, or a platform's share content. */
public interface UMediaObject {
}
