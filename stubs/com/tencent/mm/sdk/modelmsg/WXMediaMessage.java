// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.*): the registry serves only the newer
// com.tencent.mm.opensdk.* packages. Nothing talks to WeChat; see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A message to send: title, description, thumbnail bytes and the media object. */
public class WXMediaMessage {
	/** What a message carries (e.g. WXWebpageObject). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	/** Stores the bitmap as JPEG bytes in thumbData (null clears it). */
	public final void setThumbImage(Bitmap bitmap) {
		if (bitmap == null) {
			thumbData = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
