/*
 * Shows the activity_whel_game screen with its title taken from the optional "name" intent extra
 * and a back button that closes the activity. onClick has an empty body, so clicks routed to the
 * activity itself do nothing.
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.lib.SpUtil;
import com.example.supermarket.R;

public class CouponGameWebActivity extends Activity implements View.OnClickListener {
	Context mContext;
	public static WebView webview;
	Button resplay;
	ImageView showImage;
	ImageButton coupon_share;
	boolean blockLoadingNetworkImage = false;
	private String url;
	boolean loadflag = true;
	ImageButton retbtn;
	private ProgressBar webprogressBar;
	private TextView titles;
	SpUtil sp;
	boolean flag = false;

	private static final int THUMB_SIZE = 150;
	String couponid;

	private View.OnClickListener goAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whel_game);
		mContext = this;

		webprogressBar = (ProgressBar) findViewById(R.id.title_bar);
		titles = (TextView) findViewById(R.id.whel_title);
		String name = getIntent().getStringExtra("name");
		// Without the extra, the title keeps the text the layout gives it.
		if (name != null) {
			titles.setText(name);
		}
		sp = new SpUtil(this);

		retbtn = (ImageButton) findViewById(R.id.coupon_backMain);
		// goAction finishes the activity directly, with no WebView history check.
		retbtn.setOnClickListener(goAction);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.coupon_web, menu);
		return true;
	}

	@Override
	public void onClick(View v) {

	}

}
