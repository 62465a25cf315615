/*
 * Holds app-wide settings as mutable static fields in ConValue, most filled in by init from the
 * manifest and the storage locations, plus a device id helper. init must run before PATH or the
 * directory fields are read, since until then they hold empty strings; it also keeps the
 * application context that getContext returns. The photo directories are built by appending to
 * SD_PATH, so each ends with a slash and a file name can be appended directly.
 */
package com.example.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 常量：服务器地址、请求超时和本地缓存目录
 */
public class Constant {

	public static class ConValue {
		/** 服务器地址，以"/"结尾；由init从manifest的meta-data SERVER_PATH读取 */
		public static String PATH = "";
		/** Volley: 超时(毫秒)、重试次数、重试倍数 */
		public static int TIME_OUT = 10 * 1000;
		/**
		 * Zero retries, so a request that times out fails after a single 10-second wait; a
		 * multiplier of 1 would leave the timeout unchanged between retries.
		 */
		public static int ORDER = 0;
		public static float ORDER_TIME = 1f;
		/**
		 * init does not set the screen size; both fields start at 0.
		 */
		public static int screenWidth = 0;
		public static int screenHeight = 0;
		/** DES加密后的json缓存目录，以"/"结尾 */
		public static String AD_PATH = "";
		/**
		 * Exactly eight ASCII characters, which is what DESCoder needs: DESKeySpec reads eight key
		 * bytes and the same eight bytes form the CBC vector.
		 */
		public static String DES_KEY = "supermkt";
		/** 没有定位时的默认坐标 "经度,纬度" */
		public static String LOCAL_POINT = "121.473701,31.230416";
		public static boolean IS_SAME_CITY = false;
		/** 加载框的提示文字 */
		public static String LONDING = "正在加载...";
		/** SD卡根目录，以"/"结尾；下面几个是"清除缓存"要清空的目录，都以"/"结尾，由init设置 */
		public static String SD_PATH = "";
		/** 拍照和压缩的临时图片 (CameraPhoto.uphandpath) */
		public static String DELETE_PHOTO_PATHS = "";
		/** 拍小票保存的照片 */
		public static String PHOTO_PATHS = "";
		/** 上传前压缩的图片 (AppTools.getImageCompresPath) */
		public static String DELETE_PHOTO_PATH1 = "";
		/** Universal Image Loader 的磁盘缓存 */
		public static String Delete_PHOTO_CACH = "";
	}

	private static Context mContext;

	public static void init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			ConValue.PATH = info.metaData.getString("SERVER_PATH");
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package only prints the trace; PATH keeps its previous value and the rest
			// of init still runs.
			e.printStackTrace();
		}
		// App-private internal storage, so the cached json needs no storage permission.
		ConValue.AD_PATH = context.getFilesDir().getPath() + "/json/";
		// Only the application context is kept, so this static field outlives activities without
		// holding one.
		mContext = context.getApplicationContext();
		// All four photo directories below sit under supermarket_photo; if the storage root is
		// /sdcard, DELETE_PHOTO_PATHS becomes /sdcard/supermarket_photo/temp/.
		ConValue.SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/";
		ConValue.DELETE_PHOTO_PATHS = ConValue.SD_PATH + "supermarket_photo/temp/";
		ConValue.PHOTO_PATHS = ConValue.SD_PATH + "supermarket_photo/photo/";
		ConValue.DELETE_PHOTO_PATH1 = ConValue.SD_PATH + "supermarket_photo/compress/";
		ConValue.Delete_PHOTO_CACH = ConValue.SD_PATH + "supermarket_photo/Cache/";
	}

	/** init时保存的Application Context */
	public static Context getContext() {
		// Null until init has run.
		return mContext;
	}

	/** 本机设备号(IMEI)，作为serialno上传；取不到或没有权限时用ANDROID_ID */
	public static String getLocaldeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Only null triggers the fallback, which covers both a caught SecurityException and a
		// device that reports no id.
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}
}
