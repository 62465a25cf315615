// Stand-in for the Umeng auto-update SDK (com.umeng.update): the real SDK is not served by any
// registry. Every check answers "no update" (status 1) and nothing is downloaded.
package com.umeng.update;

/** The answer of an update check; the stand-in's always has hasUpdate == false. */
public class UpdateResponse {
	public final boolean hasUpdate;

	public UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}
