package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框（布局里用）
 */
public class CustomEiteTextView extends EditText {

	public CustomEiteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
