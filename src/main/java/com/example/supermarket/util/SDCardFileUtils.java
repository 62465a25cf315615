/*
 * Builds paths under the external storage root; callers append names directly because of the
 * trailing slash.
 */
package com.example.supermarket.util;

import android.os.Environment;

/**
 * SD卡路径
 */
public class SDCardFileUtils {

	/** SD卡根目录，以"/"结尾 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}
