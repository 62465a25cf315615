package com.example.view;

import android.app.Dialog;
import android.content.Context;

import com.example.supermarket.R;

/**
 * 摇一摇中了优惠券：奖品图片（网址）、内容、一个按钮，右上角关闭×（取消按钮，调用者传的文字是""）。返回键也当关闭。
 * 按钮的监听收到的dialog就是这个对话框，关不关由监听自己决定。
 */
public class CustomyaoyaochongzhiDialog extends Dialog {

	private CustomyaoyaochongzhiDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends YaoyaoPrizeDialogBuilder<Builder> {
		public Builder(Context context) {
			super(context);
		}

		public CustomyaoyaochongzhiDialog create() {
			return create(new CustomyaoyaochongzhiDialog(context, R.style.Dialog), R.layout.dialog_yaoyao_chongzhi);
		}
	}
}
