package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 带清除按钮的输入框，内容不对时可以左右晃动提示
 */
public class MyClearEditText extends ClearEditText {

	public MyClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 左右晃动 */
	public void setShakeAnimation() {
		TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(1000);
		startAnimation(animation);
	}
}
