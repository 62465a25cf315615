/*
 * Builds a message dialog through a fluent Builder that extends TwoButtonDialogBuilder. create()
 * inflates dialog_normal_layout, sets the message through setTextOrHide and binds both buttons
 * through the base builder.
 */
package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 分享返现对话框：内容（可以是Html.fromHtml的结果）、一个按钮，右上角关闭。
 * 取消按钮的文字为""时显示成关闭图标×。
 * 按钮的监听收到的dialog就是这个对话框，关不关由监听自己决定。
 */
public class CustomDialog extends Dialog {

	private CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends TwoButtonDialogBuilder<Builder> {
		/**
		 * Held as a CharSequence, so styled text such as Html.fromHtml output keeps its spans.
		 */
		private CharSequence message;

		public Builder(Context context) {
			super(context);
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			setTextOrHide((TextView) layout.findViewById(R.id.message), message);
			bindPositiveButton(dialog, layout);
			// negativeButtonText must be non-null here; an empty string becomes "×", and any other
			// text is used as it is.
			bindNegativeButton(dialog, layout, negativeButtonText.length() == 0 ? "×" : negativeButtonText);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
