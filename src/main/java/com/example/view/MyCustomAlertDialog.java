package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 提示对话框：标题、内容、一个按钮。
 * 按钮的监听收到的dialog就是这个对话框，关不关由监听自己决定。
 */
public class MyCustomAlertDialog extends Dialog {

	private MyCustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends DialogBuilder<Builder> {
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

		public MyCustomAlertDialog create() {
			final MyCustomAlertDialog dialog = new MyCustomAlertDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.mydialog_alert_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			bindPositiveButton(dialog, layout);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
