/*
 * A bare View subclass with only the XML-inflation constructor, so layouts can declare it; it
 * draws nothing of its own.
 */
package com.example.supermarket.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告轮播的圆点指示器(只用作类型)
 */
public class CircleFlowIndicator extends View {

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
