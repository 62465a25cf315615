/*
 * A TextView subclass with only the XML constructor; it adds nothing to TextView.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 角标（未读数）
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
