/*
 * Loads the "url" extra into a full-screen WebView with JavaScript on; without the extra the page
 * stays blank. Each onCreate replaces the static webview with the newest one.
 */
package com.example.supermarket.setting;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 游戏网页：显示"url"页面。设置里清除缓存时也清它的WebView
 */
public class GameWebActivity extends Activity {
	public static WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		setContentView(webview);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webview.loadUrl(url);
		}
	}
}
