package com.example.view;

import android.app.Activity;
import android.view.View;

import com.example.supermarket.R;

/**
 * 底部弹出选性别：男 / 女 / 取消（按钮id btn_take_man、btn_pick_wowman）
 */
public class SelectPicPopupWindow extends BottomPopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.alert_pop, R.id.btn_take_man, R.id.btn_pick_wowman, itemsOnClick);
	}
}
