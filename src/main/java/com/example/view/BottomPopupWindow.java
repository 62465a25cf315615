/*
 * Wraps a PopupWindow around an inflated layout. The two caller ids forward clicks to the given
 * listener, btn_cancel dismisses, and showAtLocation and dismiss pass straight through to the
 * window.
 */
package com.example.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.supermarket.R;

/**
 * 底部弹出的两个选项和取消：两个选项的点击交给调用者的监听，取消和点外面关闭。
 * 包着一个PopupWindow而不是继承它：新SDK的findViewById是泛型方法，调用处
 * showAtLocation(findViewById(..), ..)会同时匹配PopupWindow的View和IBinder两个重载而编译不过。
 */
class BottomPopupWindow {
	private PopupWindow mPopupWindow;

	BottomPopupWindow(Activity context, int layout, int firstId, int secondId, View.OnClickListener itemsOnClick) {
		View contentView = LayoutInflater.from(context).inflate(layout, null);
		// Both items share one listener, which must tell them apart by view id; this class does
		// not dismiss after an item click.
		contentView.findViewById(firstId).setOnClickListener(itemsOnClick);
		contentView.findViewById(secondId).setOnClickListener(itemsOnClick);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The last argument makes the window focusable, so it receives key events such as Back.
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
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
