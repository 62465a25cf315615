/*
 * Shows the user's gold balance, the gold rules and a list of game or coupon entries fetched from
 * the server's myGolds/ endpoint. onCreate inflates a header view holding the balance text and a
 * rule container and attaches it to the XListView. onResume calls getJsonPost on a new thread,
 * which enqueues a Volley POST; the reply is relayed to youhuiHandler, whose youhui method
 * rebuilds the rule views, fills the adapter and stops the list's indicators. Pull-to-refresh
 * reruns the same fetch, and tapping a row opens a game screen or a web screen depending on its
 * coupon type.
 */
package com.example.supermarket.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.MoneyAdataper;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.collect.WhelGameActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.view.CustomTextView;
import com.example.view.PullDownView;
import com.example.view.XListView;
import com.example.vo.MoneyVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 现金界面
 */
@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class MoneyActivity extends Activity implements View.OnClickListener,
		PullDownView.OnPullDownListener, XListView.IXListViewListener {

	private SuperMarketApplication application;

	private Context mContext;

	XListView mListView;
	private ProgressDialog progressDialog;
	private Button market_game;
	// Header view inflated in onCreate; it must exist before init, because init adds it to the
	// list.
	View views;
	View view_line;
	String loginname;

	MoneyAdataper adataper;
	SpUtil sp;
	/** 服务器返回的数据 */
	List<MoneyVO> list;
	int width;

	private TextView money, take_money;
	private RelativeLayout click;
	ImageButton back;
	private ImageView headerView;
	public static int state = 0;

	LinearLayout money_guize;
	int screenWidth;
	int screenHeight;
	String amount;
	View imageviews;
	// page and PageCount decide after each load whether pull-to-load is enabled.
	int page = 1;
	int PageCount;
	String ver;
	View footer_view;
	LayoutInflater inflater;

	// Static, so shared by every instance: it becomes 1 after the first processed reply, and from
	// then on onResume fetches without showing the progress dialog.
	private static int loing = 0;

	int flag = -1;

	String check = "0";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		mContext = this;
		application = (SuperMarketApplication) getApplication();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		sp = new SpUtil(mContext);
		inflater = LayoutInflater.from(mContext);
		// The header is inflated and its views looked up before init runs, since init passes it to
		// addHeaderView.
		views = inflater.inflate(R.layout.bank_title_view, null);
		take_money = (TextView) views.findViewById(R.id.money);
		money_guize = (LinearLayout) views.findViewById(R.id.money_guize);

		init();
		// The caller's gold extra is shown as the balance; a null or empty value shows 0.0.
		String gold = getIntent().getStringExtra("gold");
		if (gold != null && !gold.equals("")) {
			take_money.setText(gold);
		} else {
			take_money.setText("0.0");
		}

		back = (ImageButton) findViewById(R.id.look_back);
		back.setOnClickListener(this);
		onLoad();
	}

	public void init() {
		width = getWindowManager().getDefaultDisplay().getWidth() / 3;
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mListView = (XListView) findViewById(R.id.point_marketlist);

		// Pull-to-load starts disabled; youhui turns it on only when more pages remain.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);

		mListView.addHeaderView(views);
		mListView.setOnItemClickListener(youhuiitemSelect);
		mListView.setBackgroundColor(Color.WHITE);
		
		PackageManager pm = mContext
				.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	protected void onResume() {
		loginname = sp.getString("APP_LOGIN_USER_NAME");
		// Runs on every resume, so returning from a detail screen refetches the list; without a
		// network only a toast is shown.
		if (AppTools.checkNetworkConnection(mContext)) {
			System.out.println(AppTools.checkNetworkConnection(mContext));
			if (loing == 0) {
				showloding1();
			} else {
				new Thread(shopThread).start();
			}

		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT)
					.show();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_back:
			finish();
			break;
		default:
			break;
		}
	}

	public void showloding1() {
		CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true,
				null);
		new Thread(shopThread).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void set_listview_adapter(List<MoneyVO> list) {
		adataper = new MoneyAdataper(mContext, list);
		mListView.setAdapter(adataper);
	}

	Runnable shopThread = new Runnable() {

		@Override
		public void run() {
			getJsonPost();
		}
	};

	public void getJsonPost() {
		String url = new StringBuilder(Constant.ConValue.PATH).append(
				"myGolds/").toString();
		final StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Cancels other queued requests tagged myGolds before relaying this reply
						// as message 3.
						MyVolley.getRequestQueue().cancelAll("myGolds");

						Message msg = youhuiHandler.obtainMessage();
						msg.what = 3;
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					// 失败处理函数;
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						CustomProgressDialog.promiss();
						Toast.makeText(mContext, "请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {

					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("platform", "android");
					jsondata.put("version", ver );

				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}

		};
		postRequest.setTag("myGolds");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	Handler youhuiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				String response_str = (String) msg.obj;
				youhui(response_str);
				break;
			default:
				break;
			}
		};
	};

	public void youhui(String response_str) {
		// Stops the list's refresh and load-more indicators before parsing, so a failed parse does
		// not leave them spinning.
		onLoad();
		System.out.println(response_str);
		JSONObject response;
		if (!TextUtils.isEmpty(response_str)) {

			try {
				response = new JSONObject(response_str);
				// A fresh list is built on each reply; on success it replaces the adapter's list,
				// so older entries are not kept.
				list = new ArrayList<MoneyVO>();

				if (response.has("gold_rule")) {
					String rule = response.getString("gold_rule");
					String rules = AppTools.htmlRemoveTag(rule);
					// The rule container is cleared first so a refresh does not duplicate rule
					// lines.
					money_guize.removeAllViews();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 30;
					// Example: "1.Earn gold 2.Spend gold" starts with '1' and splits on digit-dot
					// into "", "Earn gold ", "Spend gold"; the loop skips index 0 and renumbers
					// them as 1. and 2. Text with no digit-dot match yields one piece, shown as
					// "1." plus that text. An empty rule makes charAt throw, and the outer catch
					// then skips the list as well.
					String text = Html.fromHtml(rules).toString().trim();
					if (text.charAt(0) == '1') {
						String[] arr = text.split("\\d\\.");
						if (arr.length == 1) {
							CustomTextView tv = new CustomTextView(mContext);
							tv.setLayoutParams(params);
							tv.setText("1." + arr[0].trim());
							tv.setLineSpacing(20, 1.0f);
							money_guize.addView(tv);
						} else {
							for (int i = 1; i < arr.length; i++) {
								CustomTextView tv = new CustomTextView(mContext);
								tv.setLayoutParams(params);
								tv.setText(i + "."+ arr[i].trim());
								tv.setLineSpacing(20, 1.0f);
								money_guize.addView(tv);
							}
						}

					} else {
						CustomTextView tv = new CustomTextView(mContext);
						tv.setLayoutParams(params);
						tv.setText(text);
						tv.setLineSpacing(20, 1.0f);
						money_guize.addView(tv);
					}
				}
				// Only a string "0" is treated as success; on success every entry must have all
				// six keys, or getString throws and the list is left unchanged.
				if (response.get("error").equals("0")) {
					JSONArray array = response.getJSONArray("list");


					for (int i = 0; i < array.length(); i++) {
						JSONObject vobj = array.getJSONObject(i);
						MoneyVO vo = new MoneyVO();
						vo.setName(vobj.getString("name"));
						vo.setLogo(vobj.getString("logo"));
						vo.setUrl(vobj.getString("url"));
						vo.setCoupon_type(vobj.getString("coupon_type"));
						vo.setDesc_game(vobj.getString("game_desc"));
						vo.setUnread_counts(vobj.getString("unread_counts"));
						list.add(vo);
					}

					// The adapter is created on the first successful reply; later replies swap its
					// list and notify it.
					if (adataper == null) {
						set_listview_adapter(list);

					} else {
						adataper.list = list;
						adataper.notifyDataSetChanged();
					}

					if (array.length() > 0) {
						// Pull-to-load is enabled only while page is below PageCount; otherwise
						// the indicators are stopped and it is disabled.
						if (page < PageCount) {
							mListView.setPullLoadEnable(true);
						} else {
							onLoad();
							mListView.setPullLoadEnable(false);
						}
					} else {
						onLoad();
					}
				} else {
					Toast.makeText(mContext, "数据加载失败！请重新加载!",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}

		}
		// Runs after every handled reply, including empty text and parse failures, so the progress
		// dialog is always dismissed and loing set.
		CustomProgressDialog.promiss();
		loing = 1;

	}

	AdapterView.OnItemClickListener youhuiitemSelect = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Positions below 2 are ignored and position p maps to list index p - 2, so tapping
			// position 3 opens item 1.
			if (adataper.list.size() > 0) {
				if (arg2 >= 2) {
					MoneyVO market = adataper.list.get(arg2 - 2);
					Intent intent = new Intent();
					intent.putExtra("logo", market.getLogo());
					intent.putExtra("name", market.getName());
					intent.putExtra("url", market.getUrl());
					// Coupon type "6" opens WhelGameActivity; any other type opens
					// CollectCouponWebActivity with the same logo, name and url extras.
					if (market.getCoupon_type().equals("6")) {
						intent.setClass(MoneyActivity.this,
								WhelGameActivity.class);
					} else {
						intent.setClass(MoneyActivity.this,
								CollectCouponWebActivity.class);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 0);
				}
			}
		}
	};

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh resets to the first page and reruns the same fetch without a progress
		// dialog.
		page = 1;
		new Thread(shopThread).start();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onMore() {

	}
	

}
