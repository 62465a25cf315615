/*
 * Shows a web page in a WebView, using the URL from the "adurl" intent extra, with a title that
 * follows the page title, a progress bar, a back button that walks the WebView history and a retry
 * button shown after load errors. Network images are blocked at start and released on the first
 * progress update below 100. The web clients share the loadflag, blockLoadingNetworkImage and
 * chromeClient fields: an error clears loadflag, the retry click sets it again and reloads, and
 * page-finish reads it to decide which overlays to hide. Entering and leaving the screen are
 * reported to analytics in onResume and onPause.
 */
package com.example.supermarket.collect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.view.CustomTextView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class AdWebActivity extends Activity implements View.OnClickListener {
	Context mContext;
	/**
	 * Static field, reassigned by each onCreate, so it refers to the view of the most recently
	 * created instance.
	 */
	public static WebView webview;
	Button resplay;
	ImageView showImage;
	ImageButton coupon_share;
	/**
	 * True while network images are blocked; onCreate sets it along with
	 * setBlockNetworkImage(true), and the first progress callback below 100 clears it.
	 */
	boolean blockLoadingNetworkImage = false;
	int statues;
	String url;
	/**
	 * False after a load error, and while it is false onPageFinished leaves the retry button and
	 * error image visible.
	 */
	boolean loadflag = true;
	ImageButton retbtn;
	private ProgressBar webprogressBar;
	private WebChromeClient chromeClient;
	private CustomTextView titles;
	SpUtil sp;
	boolean flag = false;
	public static String sucess = null;
	String description;
	String code;
	private CustomTextView coupon_close;

	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;

	/**
	 * The back arrow steps back through history first and closes the activity only when there is
	 * no history left.
	 */
	private View.OnClickListener goAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
		}
	};

	private View.OnClickListener goFinsh = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_web);
		mContext = this;
		webprogressBar = (ProgressBar) findViewById(R.id.title_bar);
		titles = (CustomTextView) findViewById(R.id.textView1);
		coupon_close = (CustomTextView) this.findViewById(R.id.copon_close);
		coupon_close.setOnClickListener(goFinsh);
		PushAgent.getInstance(mContext).onAppStart();
		sp = new SpUtil(this);

		retbtn = (ImageButton) findViewById(R.id.coupon_backMain);
		coupon_share = (ImageButton) findViewById(R.id.coupon_share);
		retbtn.setOnClickListener(goAction);

		webview = (WebView) findViewById(R.id.coupon_webview);
		WebSettings webSettings = webview.getSettings();
		// 屏蔽双指缩放
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(false);
		// 排版
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 加载类型
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		resplay = (Button) findViewById(R.id.resplay);
		resplay.setOnClickListener(this);
		showImage = (ImageView) findViewById(R.id.imageView1);
		// Images stay blocked until the chrome client's first progress callback below 100 lifts
		// the block.
		webview.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;
		url = getIntent().getStringExtra("adurl");

		// 加载需要显示的网页
		webview.loadUrl(url);
		// 设置Web视图
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Clearing loadflag here stops onPageFinished from hiding the retry button and
				// error image again.
				resplay.setVisibility(View.VISIBLE);
				showImage.setVisibility(View.VISIBLE);
				loadflag = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// This replaces the chrome client set in onCreate; the progress and alert
				// handlers still go to it.
				webview.setWebChromeClient(new WebChromeClient() {

					public void onProgressChanged(WebView view, int progress) {
						chromeClient.onProgressChanged(view, progress);
					}

					public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
						return chromeClient.onJsAlert(view, url, message, result);
					}

					public void onReceivedTitle(WebView view, String title) {
						super.onReceivedTitle(view, title);
						titles.setText(title);
					}

					public void onReceivedIcon(WebView view, Bitmap icon) {
						super.onReceivedIcon(view, icon);
					}
				});
				// Worked case: the close button ends VISIBLE only when there is no back history
				// but there is forward history; in every other case one of the two checks leaves
				// it GONE.
				if (webview.canGoBack()) {
					coupon_close.setVisibility(View.GONE);
				} else {
					coupon_close.setVisibility(View.VISIBLE);
				}
				if (webview.canGoForward()) {
				} else {
					coupon_close.setVisibility(View.GONE);
				}
				if (loadflag) {
					resplay.setVisibility(View.GONE);
					// url here is the finished page's callback parameter, not the activity field,
					// so the share button is hidden whenever that parameter is non-null.
					if (url != null) {
						coupon_share.setVisibility(View.GONE);
					} else {
						coupon_share.setVisibility(View.VISIBLE);
					}
					showImage.setVisibility(View.GONE);
				}

			}

			// 设置是否当前的WebView处理页面的跳转，还是由系统内的浏览器处理
			// (复写WebViewClient类的shouldOverrideUrlLoading方法)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside
				// this WebView and in its back history.
				view.loadUrl(url);
				return true;
			}
		});

		// The assignment stores this client in chromeClient so that the replacement client
		// installed on page finish can pass progress and alert handling back to it.
		webview.setWebChromeClient(chromeClient = new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// Trace: a first update at 10 with images blocked only unblocks them and leaves
				// the bar alone, a later update at 60 shows the bar if it is hidden, and 100 hides
				// it.
				if (progress == 100) {
					// 加载进度条隐藏 动画
					webprogressBar.setVisibility(View.GONE);

				} else if (blockLoadingNetworkImage) {
					// 打开服务器加载图片
					webview.getSettings().setBlockNetworkImage(false);
					blockLoadingNetworkImage = false;

				} else {
					if (webprogressBar.getVisibility() == View.GONE)
						webprogressBar.setVisibility(View.VISIBLE);

				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// The dialog can't be cancelled, so the page's alert finishes only through OK,
				// which calls confirm; returning true tells the WebView the alert has been handled
				// here.
				new AlertDialog.Builder(AdWebActivity.this)
						.setTitle("提示")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.coupon_web, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resplay:
			// Setting loadflag before the reload lets the next onPageFinished hide the retry
			// button and error image, unless onReceivedError clears it again.
			loadflag = true;
			webview.reload();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back keep their normal handling. Back with history steps back, and
		// without it closes the screen.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
		// Returning true marks the back key as handled, so the default back behaviour does not
		// also run.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume pair the "adScreen" page end and page start, so analytics can
		// measure the time spent on this screen.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("adScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("adScreen");
	}

}
