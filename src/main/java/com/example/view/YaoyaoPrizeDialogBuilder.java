package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;

/**
 * 摇一摇中奖弹框（金币、优惠券）共用的Builder：奖品图片（网址）、内容、一个按钮，
 * 右上角关闭×和返回键交给取消按钮的监听。布局由各弹框自己给。
 */
abstract class YaoyaoPrizeDialogBuilder<B extends YaoyaoPrizeDialogBuilder<B>> extends TwoButtonDialogBuilder<B> {
	private String message;
	private String imageUrl;

	YaoyaoPrizeDialogBuilder(Context context) {
		super(context);
	}

	public B setMessage(String message, String imageUrl) {
		this.message = message;
		this.imageUrl = imageUrl;
		return self();
	}

	/** 用layoutResId的布局填好dialog并返回它。 */
	<D extends Dialog> D create(D dialog, int layoutResId) {
		View layout = LayoutInflater.from(context).inflate(layoutResId, null);
		MyImageLoader.instance().loaderImages(imageUrl, (ImageView) layout.findViewById(R.id.yaoyao_image), 0);
		((TextView) layout.findViewById(R.id.message)).setText(message);
		bindPositiveButton(dialog, layout);
		bindYaoyaoClose(dialog, layout);
		dialog.setContentView(layout);
		return dialog;
	}
}
