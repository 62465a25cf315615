/*
 * Builds a titled two-button dialog through a fluent Builder. create() inflates
 * dialog_alert_layout, sets the title and hands the message to setTextOrHide from
 * TwoButtonDialogBuilder. Both buttons go to the base builder's bind methods, with
 * negativeButtonText passed unchanged.
 */
package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 提示对话框：标题、内容（可以不设）、两个按钮。
 * 按钮的监听收到的dialog就是这个对话框，关不关由监听自己决定。
 */
public class CustomAlertDialog extends Dialog {

	/**
	 * Private, so only Builder.create() makes instances.
	 */
	private CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends TwoButtonDialogBuilder<Builder> {
		private String title;
		private String message;

		public Builder(Context context) {
			super(context);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_alert_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			setTextOrHide((TextView) layout.findViewById(R.id.message), message);
			bindPositiveButton(dialog, layout);
			bindNegativeButton(dialog, layout, negativeButtonText);
			// Cancelable is not set here, so the Dialog default applies.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
