package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 拨打电话的确认框：内容是电话号码，拨号和取消两个按钮。
 * 按钮的监听收到的dialog就是这个对话框，关不关由监听自己决定。
 */
public class PhoneCustomAlertDialog extends Dialog {

	private PhoneCustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends TwoButtonDialogBuilder<Builder> {
		private String message;

		public Builder(Context context) {
			super(context);
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public PhoneCustomAlertDialog create() {
			final PhoneCustomAlertDialog dialog = new PhoneCustomAlertDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.phone_dialog_alert_layout, null);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			bindPositiveButton(dialog, layout);
			bindNegativeButton(dialog, layout, negativeButtonText);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
