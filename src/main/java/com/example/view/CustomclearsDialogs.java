package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 只有一个按钮的提示框。
 * flag "1"：普通提示，可以返回键关闭；"2"：操作结果，调用者在按钮里收尾（如关闭页面），所以只能点按钮关闭。
 * 按钮的监听收到的dialog就是这个对话框，关不关由监听自己决定。
 */
public class CustomclearsDialogs extends Dialog {

	private CustomclearsDialogs(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends DialogBuilder<Builder> {
		private String message;
		private String flag;

		public Builder(Context context) {
			super(context);
		}

		public Builder setMessage(String message, String flag) {
			this.message = message;
			this.flag = flag;
			return this;
		}

		public CustomclearsDialogs create() {
			final CustomclearsDialogs dialog = new CustomclearsDialogs(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_clear_layout, null);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			bindPositiveButton(dialog, layout);
			dialog.setCancelable(!"2".equals(flag));
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
