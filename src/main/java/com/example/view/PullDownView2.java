package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.example.supermarket.R;

/**
 * 竖排的刷新头、带分组头的列表、加载更多的脚，头和脚可以隐藏
 */
public class PullDownView2 extends LinearLayout {
	private View mHeaderView;
	private StickyListHeadersListView mListView;
	private View mFooterView;

	public PullDownView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.pull_down_head, this, false);
		addView(mHeaderView);
		mListView = new StickyListHeadersListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mFooterView = inflater.inflate(R.layout.pulldown_footer, this, false);
		addView(mFooterView);
	}

	public StickyListHeadersListView getListView() {
		return mListView;
	}

	/** 隐藏刷新头 */
	public void setHideHeader() {
		mHeaderView.setVisibility(View.GONE);
	}

	/** 隐藏加载更多的脚 */
	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
	}
}
