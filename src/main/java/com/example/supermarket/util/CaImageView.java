/*
 * ImageView that passes its measured width and height to an optional listener each time onMeasure
 * runs, which can happen several times per layout.
 */
package com.example.supermarket.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 测量完成后把宽高告诉监听器的ImageView
 */
public class CaImageView extends ImageView {
	private OnMeasureListener onMeasureListener;

	public CaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (onMeasureListener != null) {
			// After super.onMeasure, so getMeasuredWidth and getMeasuredHeight hold this pass's
			// values.
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public interface OnMeasureListener {
		void onMeasureSize(int width, int height);
	}
}
