/*
 * Shows a one-button message dialog and falls back to MainActivity.mContext when the given context
 * cannot host it.
 */
package com.example.supermarket.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.supermarket.MainActivity;
import com.example.supermarket.R;

/**
 * 提示对话框：一行文字和一个确定按钮
 */
public class Diaglshow {

	/** context没有或已关闭时(如分享回来时发起分享的页面)显示在主界面上；主界面也没有时不显示 */
	public static void showDiagl(Context context, String message) {
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			context = MainActivity.mContext;
		}
		// The check runs again after the fallback because MainActivity.mContext may itself be null
		// or finishing; && binds tighter than ||, so it matches the first test.
		if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.diaglshow);
		((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
		// The button only dismisses; there is no callback to the caller.
		dialog.findViewById(R.id.bt_diss).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
