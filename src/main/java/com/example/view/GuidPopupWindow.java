package com.example.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.supermarket.R;

/**
 * 新手指引：盖满屏幕的说明，点任意处关闭。
 * 包着一个PopupWindow而不是继承它：新SDK的findViewById是泛型方法，调用处
 * showAtLocation(findViewById(..), ..)会同时匹配PopupWindow的View和IBinder两个重载而编译不过。
 */
public class GuidPopupWindow {
	private PopupWindow mPopupWindow;

	public GuidPopupWindow(Activity context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.alert_guid, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 有背景，返回键和点外面才能关闭
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
