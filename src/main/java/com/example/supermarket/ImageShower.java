/*
 * Full-screen viewer that loads the image at the intent's url extra into a single view without a
 * title bar and closes when that image is tapped.
 */
package com.example.supermarket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.supermarket.util.MyImageLoader;

/**
 * 全屏看大图：extra "url"是图片地址，点图片关闭
 */
public class ImageShower extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which would otherwise make this call throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageshower);
		ImageView imageshow = (ImageView) findViewById(R.id.imageshow);
		MyImageLoader.instance().loaderImages(getIntent().getStringExtra("url"), imageshow, R.drawable.activitygoods);
		imageshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
