/*
 * Hosts the four bottom tabs. A RadioGroup selection drives showTab, which creates each tab's
 * fragment once and afterwards detaches and reattaches it. The activity stores itself and two
 * badge views in static fields, so that static helpers can switch tabs or reveal guide overlays;
 * those helpers require onCreate to have run. A receiver for SelectTakePhotosActivity's action,
 * registered in onCreate and unregistered in onDestroy, jumps to the my tab.
 */
package com.example.supermarket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.example.lib.SpUtil;
import com.example.supermarket.fragement.ActivityFragment;
import com.example.supermarket.fragement.CouponFragment;
import com.example.supermarket.fragement.MyFragment;
import com.example.supermarket.fragement.TodayFragment;
import com.example.supermarket.search.SelectTakePhotosActivity;

/**
 * 主界面：底部的超市特价、拍活动、宝库、我的四个标签页
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Set in onCreate and cast back to MainActivity by the static helpers, which therefore need
	 * this activity to have been created.
	 */
	public static Context mContext;
	/** 分享返利后置为false */
	public static boolean flag = true;
	/** "我的"标签上的新通知红点 */
	public static View ticket_showImage;
	/** "宝库"标签上的红点，打开"我的券"时隐藏 */
	public static View coupon_shows;
	/**
	 * Tab button ids in display order; index i is also the slot in fragments, and changeTabMys
	 * maps the value i+1 to it.
	 */
	private static final int[] TABS = { R.id.tab_rb_today, R.id.tab_rb_activity,
			R.id.tab_rb_coupon, R.id.tab_rb_my };
	/**
	 * Each slot stays null until its tab is first shown and then keeps the same fragment for the
	 * life of the activity.
	 */
	private Fragment[] fragments = new Fragment[TABS.length];
	private RadioGroup tab_rg_menu;
	private View yindao_my, yindao_baoku;

	/** 拍多张小票上传成功后点"查看任务"：SelectTakePhotosActivity发来data为"yes"的广播，切到"我的"任务页 */
	private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("yes".equals(intent.getStringExtra("data"))) {
				// check fires the checked-change listener, so the switch goes through showTab like
				// a tap; if my is already checked, nothing happens.
				tab_rg_menu.check(R.id.tab_rb_my);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		tab_rg_menu = (RadioGroup) findViewById(R.id.tab_rg_menu);
		tab_rg_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		ticket_showImage = findViewById(R.id.red_point);
		coupon_shows = findViewById(R.id.red_coupon);
		yindao_baoku = findViewById(R.id.yindao_baoku);
		yindao_baoku.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is hidden by tapping it; showCouponGuide makes it visible again.
				yindao_baoku.setVisibility(View.GONE);
			}
		});
		yindao_my = findViewById(R.id.yindao_my);
		yindao_my.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yindao_my.setVisibility(View.GONE);
			}
		});
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(taskReceiver, new IntentFilter(SelectTakePhotosActivity.action));
		// This first check fires the listener, which creates and adds the today fragment.
		tab_rg_menu.check(R.id.tab_rb_today);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(taskReceiver);
	}

	/** 切到"我的"标签页（任务列表） */
	public static void changeTabM() {
		((MainActivity) mContext).tab_rg_menu.check(R.id.tab_rb_my);
	}

	/** 切到"拍活动"标签页去参加活动 */
	public static void changeTabActivity() {
		((MainActivity) mContext).tab_rg_menu.check(R.id.tab_rb_activity);
	}

	/** 广告切到go_to_value指定的标签页：1超市特价 2拍活动 3宝库 4我的 */
	public static void changeTabMys(String tab) {
		// Example: "3" gives index 2, the coupon tab; "0" or "5" falls outside and is ignored, and
		// a non-numeric string throws NumberFormatException.
		int i = Integer.parseInt(tab) - 1;
		if (i >= 0 && i < TABS.length) {
			((MainActivity) mContext).tab_rg_menu.check(TABS[i]);
		}
	}

	/** "我的"页第一次有任务时的引导图，点一下关闭 */
	public static void showMyGuide() {
		((MainActivity) mContext).yindao_my.setVisibility(View.VISIBLE);
	}

	/** "宝库"页第一次打开时的引导图，点一下关闭；只显示一次 */
	public static void showCouponGuide() {
		((MainActivity) mContext).yindao_baoku.setVisibility(View.VISIBLE);
		// Stores the key with its own name as the value, so a later getString on firsts_coupon
		// returns non-null.
		new SpUtil(mContext).putVal("firsts_coupon", "firsts_coupon");
	}

	/** 各标签页的Fragment */
	private Fragment newTab(int tabId) {
		// An id not listed returns null, and showTab then adds nothing for it.
		switch (tabId) {
		case R.id.tab_rb_today:
			return new TodayFragment();
		case R.id.tab_rb_activity:
			return new ActivityFragment();
		case R.id.tab_rb_coupon:
			return new CouponFragment();
		case R.id.tab_rb_my:
			return new MyFragment();
		}
		return null;
	}

	/** 像FragmentTabHost一样切换：离开的标签页detach，显示的attach，所以每次显示都会onResume。
	 * "查看任务"在本页被盖住(已保存状态)时切换，所以不能用commit() */
	private void showTab(int tabId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			// Tabs not selected are detached only if they exist and are still attached, so a null
			// slot or an already detached fragment is left alone.
			if (TABS[i] != tabId) {
				if (fragments[i] != null && !fragments[i].isDetached()) {
					ft.detach(fragments[i]);
				}
			} else if (fragments[i] != null) {
				ft.attach(fragments[i]);
			} else {
				// The first visit creates and adds the fragment, and later visits attach it; for
				// today, then my, then today: add today, then detach today and add my, then detach
				// my and attach today.
				fragments[i] = newTab(tabId);
				if (fragments[i] != null) {
					ft.add(R.id.realtabcontent, fragments[i]);
				}
			}
		}
		ft.commitAllowingStateLoss();
	}
}
