/*
 * Decodes local image files, scaled to a target size, on a single background thread and caches the
 * results in an LRU map keyed by path. loadNativeImage returns a cached Bitmap at once. Otherwise
 * it returns null after queuing a decode, whose result, even null, goes to the callback on the
 * main thread.
 */
package com.example.supermarket.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程按控件大小缩小读取本地图片，并缓存在内存里
 */
public class NativeImageLoader {
	private static NativeImageLoader instance = new NativeImageLoader();
	/**
	 * Capacity is one eighth of the VM's max heap, counted in bytes because sizeOf returns row
	 * bytes times height; e.g. a 256 MB heap gives a 32 MB cache.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * One worker thread decodes requests one at a time, in submission order.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Handler handler = new Handler(Looper.getMainLooper());

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/**
	 * 有缓存时直接返回；否则返回null，在后台读取，完成后在主线程回调
	 * @param size 控件的宽高；还没测量(0)时按屏幕大小
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final NativeImageCallBack callBack) {
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		final int width = size.x > 0 ? size.x : dm.widthPixels;
		final int height = size.y > 0 ? size.y : dm.heightPixels;
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = AppTools.ratio(path, width, height);
				// A failed decode is not cached, so a later call for the same path tries again.
				if (loaded != null) {
					memoryCache.put(path, loaded);
				}
				handler.post(new Runnable() {
					public void run() {
						callBack.onImageLoader(loaded, path);
					}
				});
			}
		});
		return null;
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
