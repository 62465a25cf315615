/*
 * All three public methods delegate to one display routine. It builds DisplayImageOptions that use
 * defaultImage as the loading, empty-URL and failure placeholder, with memory and disk caching
 * turned on. It then passes them to the global ImageLoader, which must already be initialized.
 */
package com.example.supermarket.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载，交给SuperMarketApplication里配置好的Universal Image Loader；默认图为0时不显示默认图
 */
public class MyImageLoader {
	private static MyImageLoader instance;

	public static synchronized MyImageLoader instance() {
		if (instance == null) {
			instance = new MyImageLoader();
		}
		return instance;
	}

	/** 列表中的图片，行复用时由ImageLoader取消旧的加载 */
	public void listLoaderImages(String url, ImageView imageView, int defaultImage) {
		display(url, imageView, defaultImage);
	}

	public void listLoaderImage(String url, ImageView imageView, int defaultImage) {
		display(url, imageView, defaultImage);
	}

	public void loaderImages(String url, ImageView imageView, int defaultImage) {
		display(url, imageView, defaultImage);
	}

	private void display(String url, ImageView imageView, int defaultImage) {
		// Options are rebuilt on every call because the placeholder differs per call.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
