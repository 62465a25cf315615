// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): the library is not served by any registry.
// It hands each load on to Universal Image Loader (a real dependency of the app); when the app has
// not initialised UIL yet, it initialises it with UIL's default configuration.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Shows the image at uri in the ImageView, or as the background of any other view. */
	public <T extends View> void display(final T container, String uri) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (BitmapUtils.class) {
			if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		if (container instanceof ImageView) {
			loader.displayImage(uri, (ImageView) container);
			return;
		}
		loader.loadImage(uri, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (bitmap != null) container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
			}
		});
	}
}
