package com.example.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 常量：服务器地址、请求超时和本地缓存目录
 */
public class Constant {

	public static class ConValue {
		/** 服务器地址，以"/"结尾；由init从manifest的meta-data SERVER_PATH读取 */
		public static String PATH = "";
		/** Volley: 超时(毫秒)、重试次数、重试倍数 */
		public static int TIME_OUT = 10 * 1000;
		public static int ORDER = 0;
		public static float ORDER_TIME = 1f;
		public static int screenWidth = 0;
		public static int screenHeight = 0;
		/** DES加密后的json缓存目录，以"/"结尾 */
		public static String AD_PATH = "";
		public static String DES_KEY = "supermkt";
		/** 没有定位时的默认坐标 "经度,纬度" */
		public static String LOCAL_POINT = "121.473701,31.230416";
		public static boolean IS_SAME_CITY = false;
	}

	public static void init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			ConValue.PATH = info.metaData.getString("SERVER_PATH");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ConValue.AD_PATH = context.getFilesDir().getPath() + "/json/";
	}
}
