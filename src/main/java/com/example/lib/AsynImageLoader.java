/*
 * Loads remote images into ImageViews off the main thread. A memory cache, a three-thread download
 * pool, a main-looper handler and a view-to-url map all live in static fields, so every instance
 * shares them. A call checks the cache, records which url the view should now show, and queues a
 * download only on a miss. The downloaded bitmap is cached and then posted to the main thread,
 * where it is shown only if the view still expects that url.
 */
package com.example.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片；缓存是静态的，每行new一个也能共用
 */
public class AsynImageLoader {
	/**
	 * Budget is one eighth of the heap limit in bytes; a 64 MB limit gives 8388608 bytes, room for
	 * 23 images of 300x300 ARGB_8888 at 360000 bytes each.
	 */
	private static LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes per row times rows is the pixel memory of the bitmap, matching the byte budget
			// above.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	private static Handler handler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后要显示的url，行复用后旧的图片不再显示 */
	private static Map<ImageView, String> imageViews = new WeakHashMap<ImageView, String>();

	/**
	 * 有缓存时直接显示并返回；否则返回null，在后台下载，下载完显示到imageView(可以为null)
	 */
	public Bitmap loadDrawableFromNet(final ImageView imageView, final String url) {
		Bitmap bitmap = imageCache.get(url);
		if (imageView != null) {
			// Recorded before any return, so a download still running for this view's previous url
			// is ignored when it finishes.
			imageViews.put(imageView, url);
			// Called even when the bitmap is null, which clears a picture left in a reused row
			// until the download arrives.
			imageView.setImageBitmap(bitmap);
		}
		if (bitmap != null) {
			return bitmap;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = download(url);
				// A failed download caches nothing and leaves the view as it is; the next call for
				// the url tries again.
				if (loaded == null) {
					return;
				}
				imageCache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						// A reused view may have been given another url meanwhile; comparing with
						// its latest entry drops the stale bitmap, which stays in the cache.
						if (imageView != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
		return null;
	}

	/** 从中间裁成正方形，给圆形头像用 */
	public static Bitmap scoreBmp(Bitmap bitmap) {
		// Example: a 400x300 bitmap gives size 300, x offset 50 and y offset 0, the centred
		// 300x300 square.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds each for connecting and reading; a timeout, like any other failure, ends
			// in the catch and returns null.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data that is not an image, which the caller treats
				// like a failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
