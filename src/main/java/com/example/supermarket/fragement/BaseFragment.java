/*
 * Abstract fragment base that inflates the shared baselayout, which holds a title bar and a
 * content area. It caches the inflated view so a fragment that is detached and reattached reuses
 * it. On the first inflation it looks up the title-bar widgets and then calls the subclass hooks
 * addContentView, findView and setListener in that order. Its root view consumes every touch that
 * reaches it.
 */
package com.example.supermarket.fragement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.supermarket.R;
import com.example.view.CustomTextView;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener{
	
	public static final int SUCCESS = 1000;
	public static final int FAILURE = 1001;
	
	RelativeLayout titleLayout;
	RelativeLayout contentLayout;
	View mContentView;

	//标题栏中的图片，标题，时间
	RelativeLayout today_layout;
	ImageButton today_image;
	CustomTextView today__title;
	CustomTextView today__time,titleTx;
	ImageButton today__add, today__share;
	ImageButton take_what, market_take,coupon_share;

	
	View shouw_title_line;
	ImageButton iv_back ;
	ImageButton take_search;
	ProgressBar mBar;
	LayoutInflater mInflater;
	Context mContext;
	/**
	 * Subclass hooks; initView calls the last three in a fixed order, and requestDate is left for
	 * subclasses to call.
	 */
	abstract void findView();
	abstract void requestDate();
	abstract void setListener();
	abstract void addContentView();
	ImageButton setting_notice,setting_set;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, so both are ready before onCreateView runs the hooks.
		mContext = getActivity();
		mInflater = LayoutInflater.from(mContext);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes each touch that reaches the root, so it does not fall through to
		// views beneath the fragment; child views still get first chance.
		return true;
	}
	/**
	 * Built once per fragment instance and returned on each later onCreateView.
	 */
	private View mView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Tabs detach and re-attach their fragment; afinal injects only empty fields, so the views
		// built the first time are reused rather than built again.
		if (mView != null) {
			// A view that still has a parent cannot be added to another container, so it is
			// detached from the old one first.
			if (mView.getParent() != null)
				((ViewGroup) mView.getParent()).removeView(mView);
			return mView;
		}
		// Inflated with no parent, so the root's layout_* attributes are not applied here.
		mView = inflater.inflate(R.layout.baselayout, null);
		initView();
		return mView;
	}
	
	private void findBaseView(){
		
		titleTx=(CustomTextView)mView.findViewById(R.id.title_Tx);
		today_layout = (RelativeLayout) mView.findViewById(R.id.a);
		today_image = (ImageButton) mView.findViewById(R.id.take_colleact);
		today__title = (CustomTextView) mView.findViewById(R.id.special__title);
		today__time = (CustomTextView) mView.findViewById(R.id.special__time);
		today__add = (ImageButton) mView.findViewById(R.id.today__add);
		today__share = (ImageButton) mView.findViewById(R.id.today__share);
		
		shouw_title_line = mView.findViewById(R.id.shouw_title_line);
		iv_back = (ImageButton) mView.findViewById(R.id.retbtns);	
	
		take_what = (ImageButton) mView.findViewById(R.id.take_what);
		market_take = (ImageButton) mView.findViewById(R.id.market_take);
		coupon_share = (ImageButton) mView.findViewById(R.id.coupon_share);
		
		
		mBar = (ProgressBar) mView.findViewById(R.id.title_bar);
		take_search = (ImageButton) mView.findViewById(R.id.take_search);
		contentLayout = (RelativeLayout) mView.findViewById(R.id.contentLayout);
		titleLayout = (RelativeLayout) mView.findViewById(R.id.titleLayout);
		
		
		
		
		//标题栏按钮不获取焦点
		today_image.setFocusable(false);
		today__add.setFocusable(false);
		today__share.setFocusable(false);
		market_take.setFocusable(false);
		take_search.setFocusable(false);
		coupon_share.setFocusable(false);
	}
	
	
	/**
	 * findBaseView runs first so the base fields are set before any subclass hook runs.
	 */
	private void initView() {
		findBaseView();
		addContentView();
		findView();
		setListener();
	}

	
}
