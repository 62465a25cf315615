/*
 * A Button subclass with only the XML constructor; it adds nothing to Button.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按钮样式的文字控件（布局里用）
 */
public class CustomButtonTextView extends Button {

	public CustomButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
