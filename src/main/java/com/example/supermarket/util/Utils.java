/*
 * isEmpty treats null and zero length as empty. haveInternet asks ConnectivityManager for the
 * active network and returns false when there is none.
 */
package com.example.supermarket.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/** null或""都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 当前是否有可用的网络连接 */
	public static boolean haveInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
