// Stand-in for the Umeng auto-update SDK (com.umeng.update): the real SDK is not served by any
// registry. Every check answers "no update" (status 1) and nothing is downloaded.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 update available, 1 no update, 2 no Wi-Fi, 3 time-out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
