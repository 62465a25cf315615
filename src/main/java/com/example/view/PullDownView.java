package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 下拉刷新控件的外壳。调用者只用到回调接口和notifyDidMore，列表本身用的是XListView。
 */
public class PullDownView extends LinearLayout {

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 加载更多结束（这里没有加载中的状态要复位） */
	public void notifyDidMore() {
	}

	/** 刷新、更多的回调 */
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}
}
