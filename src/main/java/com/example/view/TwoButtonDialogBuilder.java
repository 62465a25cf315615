package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.example.supermarket.R;

/**
 * 在DialogBuilder上再加取消按钮（negativeButton）的Builder。
 */
abstract class TwoButtonDialogBuilder<B extends TwoButtonDialogBuilder<B>> extends DialogBuilder<B> {
	String negativeButtonText;
	DialogInterface.OnClickListener negativeButtonClickListener;

	TwoButtonDialogBuilder(Context context) {
		super(context);
	}

	public B setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
		this.negativeButtonText = negativeButtonText;
		this.negativeButtonClickListener = listener;
		return self();
	}

	/** 布局里的negativeButton：显示text，点击交给negativeButtonClickListener。 */
	void bindNegativeButton(Dialog dialog, View layout, String text) {
		bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), text,
				negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
	}

	/** 摇一摇弹框：右上角关闭×（yaoyao_close，文字不用调用者的）和返回键都交给negativeButtonClickListener。 */
	void bindYaoyaoClose(final Dialog dialog, View layout) {
		final DialogInterface.OnClickListener listener = negativeButtonClickListener;
		bindClick(dialog, layout.findViewById(R.id.yaoyao_close), listener, DialogInterface.BUTTON_NEGATIVE);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
	}
}
