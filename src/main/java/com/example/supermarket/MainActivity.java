package com.example.supermarket;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

/**
 * 主界面：底部的超市特价、拍活动、宝库、我的四个标签页
 */
public class MainActivity extends FragmentActivity {
	public static Context mContext;
	private static final int[] TABS = { R.id.tab_rb_today, R.id.tab_rb_activity,
			R.id.tab_rb_coupon, R.id.tab_rb_my };
	private Fragment[] fragments = new Fragment[TABS.length];
	private RadioGroup tab_rg_menu;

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
		tab_rg_menu.check(R.id.tab_rb_today);
	}

	/** 各标签页的Fragment */
	private Fragment newTab(int tabId) {
		return null;
	}

	/** 像FragmentTabHost一样切换：离开的标签页detach，显示的attach，所以每次显示都会onResume */
	private void showTab(int tabId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] != tabId) {
				if (fragments[i] != null && !fragments[i].isDetached()) {
					ft.detach(fragments[i]);
				}
			} else if (fragments[i] != null) {
				ft.attach(fragments[i]);
			} else {
				fragments[i] = newTab(tabId);
				if (fragments[i] != null) {
					ft.add(R.id.realtabcontent, fragments[i]);
				}
			}
		}
		ft.commit();
	}
}
