/*
 * Keeps the right compound drawable in step with focus and text. A TextWatcher and onFocusChanged
 * both show the clear icon only when the field is focused and not empty. onTouchEvent clears the
 * text when a touch is released over that icon.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.example.supermarket.R;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点图标清空内容。
 * 焦点变化在onFocusChanged里处理，调用者可以自己setOnFocusChangeListener。
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局里给了drawableRight就用它，否则用默认图标
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.search_clear_normal);
		}
		// setCompoundDrawables uses the drawable's own bounds, so they must be set before the icon
		// is first shown.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	/** 抬起的位置在清除图标上就清空 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reading the current right drawable means a tap only clears while the icon is visible.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon area runs from the start of the total right padding to the start of the
			// plain padding. For example, with width 500, total right padding 60 and padding 10, x
			// must lie between 440 and 490.
			if (event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight()) {
				// Setting empty text fires onTextChanged, which hides the icon again.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Left, top and bottom drawables are kept; only the right one is swapped.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}
}
