/*
 * Sets up process-wide services at startup (an HTTP queue, a file IO context, image cache
 * directories, shared constants and the image loader) and exposes itself through the static
 * application field. It also keeps four string settings (city id, city name, local city and point)
 * in one private preferences file, and reports whether a network is up and which type it is.
 * onCreate must run before any getter or putter, because sharedPreferences is null until then.
 */
package com.example.supermarket.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;

public class SuperMarketApplication extends Application {

	private static final String TAG = SuperMarketApplication.class.getName();

	private SharedPreferences sharedPreferences = null;
	public final static String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
	/**
	 * 当前界面app程序
	 */
	public static SuperMarketApplication application = null;
	/**
	 * sharePreferences文件名
	 */
	public final static String PREFS_NAME_APP_SETTING = "SUPERMARKET";
	public final static String CITYID = "CITYID";
	public final static String CITYNAME = "CITYNAME";
	public final static String LOCLCITY = "LOCLCITY";
	public final static String POINT = "POINT";
	private PushAgent mPushAgent;
	File cacheDir;
	/**
	 * wifi
	 */
	public final static int NETTYPE_WIFI = 0x01;
	/**
	 * cmwap代理模式
	 */
	public final static int NETTYPE_CMWAP = 0x02;
	/**
	 * cmnet直连模式
	 */
	public final static int NETTYPE_CMNET = 0x03;
	public static IUmengRegisterCallback mRegisterCallback;
	public static IUmengUnregisterCallback mUnregisterCallback;

	public SuperMarketApplication() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// application is assigned first so that the following calls through
		// application.getApplicationContext() have a non-null reference.
		application = this;
		super.onCreate();
		MyVolley.init(application.getApplicationContext());
		FileIO.setContext(application.getApplicationContext());
		// Both directories sit under the app's own cache location, and cacheDir must be assigned
		// before initImageLoadCofig, which builds the disc cache from it.
		cacheDir = StorageUtils.getOwnCacheDirectory(application.getApplicationContext(), "supermarket_photo/Cache");
		File cach = StorageUtils.getOwnCacheDirectory(application.getApplicationContext(), "supermarket_photo/.nomedia");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		if (!cach.exists()) {
			cach.mkdirs();
		}
		sharedPreferences = getSharedPreferences(PREFS_NAME_APP_SETTING,
				MODE_PRIVATE);
		Constant.init(this);
		/**
		 * 初始化imageloader
		 */
		initImageLoadCofig();

	}

	@Override
	public void onTerminate() {
	}

	/**
	 * 检测当前网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		// With no active network this returns false, and a network that is still connecting counts
		// as connected.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return (info != null && info.isConnectedOrConnecting());
	}

	/**
	 * 判断当前网络类型
	 * 
	 * @return int NETTYPE_CMWAP = 0x02; NETTYPE_CMNET = 0x03; NETTYPE_WIFI =
	 *         0x01;
	 */
	public int getNetworkType() {
		// The result stays 0 when no network is active, on mobile with empty extra info, and for
		// types other than mobile and wifi.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = networkInfo.getExtraInfo();
				if (!Utils.isEmpty(extraInfo)) {
					// Example: extra info "CMNET" lowercases to "cmnet" and gives 0x03, while
					// "cmwap" or any other non-empty value gives 0x02.
					if (extraInfo.toLowerCase().equals("cmnet")) {
						netType = NETTYPE_CMNET;
					} else {
						netType = NETTYPE_CMWAP;
					}
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = NETTYPE_WIFI;
			}
		}
		return netType;
	}

	public SharedPreferences getsharePreferences() {
		return this.sharedPreferences;
	}

	public void putPrePoint(String point) {
		// commit writes synchronously and its boolean result is ignored; each putter below follows
		// the same pattern with its own key.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(POINT, point);
		editor.commit();
	}

	public void putCityId(String cityId) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(CITYID, cityId);
		editor.commit();
	}

	public void putCityName(String cityName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(CITYNAME, cityName);
		editor.commit();
	}

	public void putLoclCity(String loclCity) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(LOCLCITY, loclCity);
		editor.commit();
	}

	public String getCityId() {
		// Returns "" when the key was never stored, and the other getters behave the same way.
		return sharedPreferences.getString(CITYID, "");
	}

	public String getCityName() {
		return sharedPreferences.getString(CITYNAME, "");
	}

	public String getLoclCity() {
		return sharedPreferences.getString(LOCLCITY, "");
	}

	public String getPrePoint() {
		return sharedPreferences.getString(POINT, "");
	}

	// 配置imageLoader
	private void initImageLoadCofig() {
		// The memory cache holds 2 MB and keeps one decoded size per image URI. Queued loads run
		// newest first (LIFO) at below-normal thread priority, and disc file names are MD5 hashes
		// of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				application.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCacheSize(2 * 1024 * 1024) // 内存缓存大小
				.discCacheSize(50 * 1024 * 1024)
				// 硬盘缓存大小
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileCount(100).writeDebugLogs().build();
		// ImageLoader.getInstance() returns a single shared loader, and this init must happen
		// before any image is loaded through it.
		ImageLoader.getInstance().init(config);
	}

}
