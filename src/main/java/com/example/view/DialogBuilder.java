package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 各自定义弹框Builder共用的部分：context、确定按钮（positiveButton）和按钮的绑定。
 * B是子类自己的Builder，setter返回它，调用处可以照旧连着写。
 */
abstract class DialogBuilder<B extends DialogBuilder<B>> {
	Context context;
	String positiveButtonText;
	DialogInterface.OnClickListener positiveButtonClickListener;

	DialogBuilder(Context context) {
		this.context = context;
	}

	public B setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
		this.positiveButtonText = positiveButtonText;
		this.positiveButtonClickListener = listener;
		return self();
	}

	@SuppressWarnings("unchecked")
	B self() {
		return (B) this;
	}

	/** text为null时不显示view，否则显示text。 */
	static void setTextOrHide(TextView view, CharSequence text) {
		if (text != null) {
			view.setText(text);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/** 布局里的positiveButton：显示positiveButtonText，点击交给positiveButtonClickListener。 */
	void bindPositiveButton(Dialog dialog, View layout) {
		bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
				positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
	}

	/** 按钮显示text，点击时以dialog和which调用listener。 */
	static void bindButton(Dialog dialog, Button button, String text, DialogInterface.OnClickListener listener, int which) {
		button.setText(text);
		bindClick(dialog, button, listener, which);
	}

	/** 点击view时以dialog和which调用listener。 */
	static void bindClick(final Dialog dialog, View view, final DialogInterface.OnClickListener listener, final int which) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, which);
			}
		});
	}
}
