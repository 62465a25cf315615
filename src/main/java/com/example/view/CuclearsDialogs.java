/*
 * Builds a titled two-button dialog with an HTML message through a fluent Builder that extends
 * TwoButtonDialogBuilder. create() inflates dialog_title_layouts and fills in the title and
 * message. It passes the button wiring to the base builder's bind methods and sets cancelable from
 * flag.
 */
package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 带标题的提示框，两个按钮。内容按HTML显示（调用者用<br>换行）。
 * flag "1"：普通提示，可以返回键关闭；"2"：只能点按钮关闭。
 * 按钮的监听收到的dialog就是这个对话框，关不关由监听自己决定。
 */
public class CuclearsDialogs extends Dialog {

	/**
	 * Private, so instances come only from Builder.create().
	 */
	private CuclearsDialogs(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends TwoButtonDialogBuilder<Builder> {
		private String title;
		private String message;
		private String flag;

		public Builder(Context context) {
			super(context);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message, String flag) {
			this.message = message;
			this.flag = flag;
			return this;
		}

		public CuclearsDialogs create() {
			final CuclearsDialogs dialog = new CuclearsDialogs(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_title_layouts, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(Html.fromHtml(message));
			bindPositiveButton(dialog, layout);
			bindNegativeButton(dialog, layout, negativeButtonText);
			// Any flag other than "2", including null, leaves the dialog cancelable.
			dialog.setCancelable(!"2".equals(flag));
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
