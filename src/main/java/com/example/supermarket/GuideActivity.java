/*
 * Shows a first-run guide as four pre-inflated pages in a ViewPager with one dot per page. The
 * adapter hands out the same page views every time, and the page-change listener keeps the dot of
 * the current page enabled. Tapping the last page opens MainActivity and closes the guide.
 */
package com.example.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 第一次打开时的引导页，点最后一页进入主界面
 */
public class GuideActivity extends Activity {
	/**
	 * Page order; the page and dot arrays are sized from this, so adding a layout here adds both a
	 * page and a dot.
	 */
	private static final int[] PAGES = { R.layout.new_one, R.layout.new_two,
			R.layout.new_three, R.layout.new_fore };
	private View[] pages = new View[PAGES.length];
	private ImageView[] dots = new ImageView[PAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		LinearLayout llayout = (LinearLayout) findViewById(R.id.llayout);
		for (int i = 0; i < PAGES.length; i++) {
			// Inflated without a parent so the pager can add each page to its container later.
			pages[i] = getLayoutInflater().inflate(PAGES[i], null);
			dots[i] = new ImageView(this);
			dots[i].setImageResource(R.drawable.dot);
			dots[i].setPadding(8, 8, 8, 8);
			llayout.addView(dots[i]);
		}
		// Only the last page gets a click listener; the earlier pages are just swiped past.
		pages[PAGES.length - 1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// Finishing the guide means Back from the main screen does not return to it.
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.ScrollLayout);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view instance is added each time; this relies on destroyItem having
				// removed it from the container first.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// onPageSelected is not called for the first page, so its dot is set by hand.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			// Only one dot is enabled; for position 2 the third dot is enabled and the other three
			// are disabled.
			dots[i].setEnabled(i == position);
		}
	}
}
