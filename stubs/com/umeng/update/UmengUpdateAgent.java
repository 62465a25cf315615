// Stand-in for the Umeng auto-update SDK (com.umeng.update): the real SDK is not served by any
// registry. Every check answers "no update" (status 1) and nothing is downloaded.
// update(Context) posts the answer to the main thread; the listener set at that moment gets it, so
// a listener set just after update() (as SettingActivity does) is still called.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	/** Status passed to the listener: no update. */
	public static final int NO_UPDATE = 1;
	private static volatile UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener l = listener;
				if (l != null) l.onUpdateReturned(NO_UPDATE, new UpdateResponse(false));
			}
		});
	}

	/** There is never an update to show, so this shows nothing. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
