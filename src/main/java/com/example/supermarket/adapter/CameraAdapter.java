/*
 * Binds a list of image file paths to full-screen rows, each showing its 1-based number and an
 * image sized to the screen width and to the screen height minus the bottom menu. Images come from
 * NativeImageLoader: a bitmap returned at once is shown straight away, otherwise the loader's
 * callback sets it later. The image view's measured size, reported through CaImageView's measure
 * listener, lives in one Point shared by all rows and is passed to every load request.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lib.Constant;
import com.example.supermarket.R;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CaImageView;
import com.example.supermarket.util.NativeImageLoader;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 拍照小票列表的适配器
 */

public class CameraAdapter extends BaseAdapter {
	public List<String> list;
	private Context context;
	private LayoutInflater flater;
	private SoftReference<Bitmap> bitmapS;
	/**
	 * Subtracted from the screen height to size each image; e.g. screen height 1920 and
	 * bottom_height 120 give an image 1800 high.
	 */
	int bottom_height;// 底部菜单的高度
	/**
	 * Shared by every row and overwritten by each measurement; it stays (0,0) until some image
	 * view reports its size, so early loads receive a zero size.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

	public CameraAdapter(Context context, List<String> list, int bottom_height) {
		this.context = context;
		this.list = list;
		this.bottom_height = bottom_height;
		flater = LayoutInflater.from(context);
	}


	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.camera_ticket_item, null);
			holder.camera_image = (CaImageView) convertView
					.findViewById(R.id.ticket_item_image);
			holder.camera_number = (TextView) convertView
					.findViewById(R.id.ticket_show_number);

			// Only newly inflated views register this listener; recycled views keep the one set
			// when they were created.
			holder.camera_image.setOnMeasureListener(new CaImageView.OnMeasureListener() {

				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Applied on every bind, recycled or not, so each row's image is always screen width by
		// screen height minus the bottom menu.
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				Constant.ConValue.screenWidth,
				Constant.ConValue.screenHeight - bottom_height);
		holder.camera_image.setLayoutParams(lp);
		// When the path is null, the number and image are not updated, so a recycled view keeps
		// what it showed before.
		if (list != null && list.get(position) != null) {

			String path = list.get(position);
			// The path tag lets the callback find the view with findViewWithTag(path); if this row's
			// image no longer carries this path, the loaded bitmap is not shown.
			holder.camera_image.setTag(path);
			// Positions are zero-based, so the first row shows "1".
			holder.camera_number.setText(String.valueOf(position + 1));

			// A final copy lets the anonymous callback capture the view.
			final ImageView mImage = holder.camera_image;
			// 本地
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
					path, mPoint, new NativeImageLoader.NativeImageCallBack() {
						public void onImageLoader(Bitmap bitmap, String path) {

							ImageView mImageView = (ImageView) mImage
									.findViewWithTag(path);

							if (mImageView != null && bitmap != null) {
								Drawable drawable = AppTools
										.convertBitmap2Drawable(bitmap);
								mImageView.setBackgroundDrawable(drawable);

							}

						}
					});

			// A null result leaves the image to the callback above.
			if (bitmap != null) {
				Drawable drawable = AppTools.convertBitmap2Drawable(bitmap);
				holder.camera_image.setBackgroundDrawable(drawable);
			}

		}
		return convertView;
	}

	static class ViewHolder {
		public TextView camera_number;// 编号
		public CaImageView camera_image;
	}

}
