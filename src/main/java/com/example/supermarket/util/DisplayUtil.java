/*
 * Returns screen width divided by height as a float, e.g. 1080x1920 gives 0.5625; the cast
 * prevents integer division to 0.
 */
package com.example.supermarket.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

	/** 屏幕宽比屏幕高 */
	public static float getScreenRate(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (float) dm.widthPixels / dm.heightPixels;
	}
}
