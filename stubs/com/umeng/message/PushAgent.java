// Stand-in for the Umeng push SDK (com.umeng.message): the registry's push AARs lack
// IUmengUnregisterCallback and use other callbacks, so the app can't compile against them.
// Nothing is registered anywhere.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) instance = new PushAgent();
		return instance;
	}

	public void onAppStart() {
	}
}
