/*
 * Shows a loading dialog with a message and a spinning image. show() builds and displays a new
 * dialog and records it in one static field, and promiss() dismisses whichever dialog was recorded
 * last. An earlier dialog that was shown and never dismissed stays open, because only one
 * reference is kept.
 */
package com.example.supermarket.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.supermarket.R;

/**
 * 加载框：show(...)创建并显示，promiss()关闭最后一个show出来的
 */
public class CustomProgressDialog extends Dialog {
	private static CustomProgressDialog customProgressDialog;

	public CustomProgressDialog(Context context) {
		// The style and layout must contain id_tv_loadingmsg and loadingImageView, which show()
		// and onStart() look up by id.
		super(context, R.style.Custom_Progress);
		setContentView(R.layout.customprogressdialog);
	}

	public static CustomProgressDialog show(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		customProgressDialog = dialog;
		return dialog;
	}

	/** 关闭加载框；没有或已关闭时什么都不做 */
	public static void promiss() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
	}

	// 每次显示时转动图片
	@Override
	protected void onStart() {
		super.onStart();
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.custompro));
	}
}
