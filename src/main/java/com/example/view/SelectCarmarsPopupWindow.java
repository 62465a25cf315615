package com.example.view;

import android.app.Activity;
import android.view.View;

import com.example.supermarket.R;

/**
 * 底部弹出：拍照 / 从相册选择 / 取消（按钮id btn_take_pic、btn_pick_xiangce）
 */
public class SelectCarmarsPopupWindow extends BottomPopupWindow {

	public SelectCarmarsPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.alert_carmars, R.id.btn_take_pic, R.id.btn_pick_xiangce, itemsOnClick);
	}
}
