package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 摇一摇结果提示：内容、一个按钮，右上角关闭×（取消按钮，调用者传的文字是""）。返回键也当关闭。
 * 按钮的监听收到的dialog就是这个对话框，关不关由监听自己决定。
 */
public class CustomyaoyaotipsDialog extends Dialog {

	private CustomyaoyaotipsDialog(Context context, int theme) {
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

		public CustomyaoyaotipsDialog create() {
			final CustomyaoyaotipsDialog dialog = new CustomyaoyaotipsDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_yaoyao_tips, null);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			bindPositiveButton(dialog, layout);
			bindYaoyaoClose(dialog, layout);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
