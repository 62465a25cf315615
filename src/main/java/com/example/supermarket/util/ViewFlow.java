/*
 * A plain View subclass with only the XML constructor, so layouts can reference it; it adds no
 * behavior.
 */
package com.example.supermarket.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告轮播(只用作类型)
 */
public class ViewFlow extends View {

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
