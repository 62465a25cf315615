/*
 * Shows the signed-in member's coupons in a pull-to-refresh list, along with a cash balance and a
 * button that opens the take-money screen or the login screen. Each load goes through shopThread
 * and getJsonPost, which POSTs the member id, page and app version to the myCoupon endpoint; the
 * reply is passed through youhuiHandler to youhuishop, which parses it, fills or extends the
 * adapter, and decides whether load-more stays enabled. The static page, PageCount and loing
 * values drive paging and the loading dialog. onRefresh and onResume restart at page 1, while
 * onLoadMore and onMore move on to the next page.
 */
package com.example.supermarket.fragement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.CouponShopAdataper;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.collect.TakeMoneyActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.ToastUtil;
import com.example.supermarket.util.Utils;
import com.example.view.CustomTextView;
import com.example.view.PullDownView;
import com.example.view.XListView;
import com.example.vo.PointAndCouponVO;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponFragment extends BaseFragment implements View.OnClickListener,
		PullDownView.OnPullDownListener, XListView.IXListViewListener {
	XListView mListView;
	PullDownView mPullDownView;
	String cashout_rule;
	private Context mContext;
	PopupWindow popupWindow;
	private ProgressDialog progressDialog;
	private LinearLayout click;
	int screenWidth, screenHeight;
	int width;
	SpUtil sp;
	String amount;
	private Button market_game;
	LayoutInflater inflater;
	List<PointAndCouponVO> list;
	CouponShopAdataper adataper;
	private SuperMarketApplication application;
	String loginname;
	private ImageView headerView;
	ImageView nologin;
	View imageviews, footer_view;
	/**
	 * Static, so every instance shares it. addContentView, onResume and onRefresh reset it to 1, and
	 * load-more increments it before the request is sent.
	 */
	public static int page = 1;
	/**
	 * Total page count from the last reply's "pagecount", or 0 when that field is empty;
	 * youhuishop compares page against it.
	 */
	public static int PageCount;
	private CustomTextView money;
	String ver;

	public static int state = 0;
	RequestQueue requestQueue;
	int flag = -1;
	String check = "0";

	@Override
	void addContentView() {
		today__add.setVisibility(View.GONE);
		today_layout.setVisibility(View.GONE);
		titleTx.setVisibility(View.VISIBLE);
		take_search.setVisibility(View.GONE);
		today_image.setVisibility(View.GONE);
		shouw_title_line.setVisibility(View.GONE);
		take_what.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		today_image.setFocusable(false);
		take_search.setFocusable(false);
		today_image.setFocusable(false);
		today__add.setFocusable(false);
		titleTx.setText("宝库");
		titleTx.setTextColor(Color.parseColor("#333333"));
		// findView looks its views up in mContentView, so this layout must contain the list,
		// money, click and coupon_title views.
		mContentView = mInflater.inflate(R.layout.activity_coupon, null);
		contentLayout.addView(mContentView);
		page = 1;
	}

	@Override
	void findView() {
		mContext = getActivity();
		application = (SuperMarketApplication) getActivity().getApplication();
		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		sp = new SpUtil(mContext);
		inflater = LayoutInflater.from(mContext);
		nologin = (ImageView) mContentView.findViewById(R.id.coupon_title);
		nologin.setOnClickListener(this);
		// init must run before onLoad, because onLoad calls stop and refresh-time methods on
		// mListView, which init assigns.
		init();
		money = (CustomTextView) mContentView.findViewById(R.id.money);
		click = (LinearLayout) mContentView.findViewById(R.id.click);
		click.setOnClickListener(this);
		onLoad();
		PackageManager pm = mContext.getPackageManager();
		try {
			// ver is sent as "version" in every request; if the lookup fails it stays null.
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			ver = pi.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppTools.getclick("12", mContext);
	}

	@Override
	void setListener() {
	}

	public void init() {

		// width is one third of the display width.
		width = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 3;
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		mListView = (XListView) mContentView.findViewById(R.id.point_marketlist);
		// Load-more starts disabled; youhuishop enables it only when a reply shows further pages.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(youhuiitemSelect);
		mListView.setBackgroundResource(R.color.color_ff);
		PushAgent.getInstance(mContext).onAppStart();
	}

	@Override
	void requestDate() {
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("couponScreen");
		// The two branches below set the same visibility; only the signed-out branch also
		// refreshes the adapter.
		loginname = sp.getString("APP_LOGIN_USER_NAME");
		if (sp.getString("id_member") == null
				|| sp.getString("id_member").equals("")) {
			click.setVisibility(View.VISIBLE);
			if (adataper != null) {
				adataper.notifyDataSetChanged();
			}
			nologin.setVisibility(View.GONE);
		} else {
			nologin.setVisibility(View.GONE);
			click.setVisibility(View.VISIBLE);
		}

		// Each resume reloads from the first page, so youhuishop replaces the adapter's list
		// instead of appending.
		page = 1;
		if (AppTools.checkNetworkConnection(mContext)) {
			// loing becomes 1 after the first non-empty reply, so the first load runs without the
			// progress dialog and later resumes show it.
			if (loing == 1) {
				showloding1();
			} else {
				new Thread(shopThread).start();
			}
		} else {
			CustomProgressDialog.promiss();
			Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT)
					.show();
		}
		// The coupon guide is shown while the "firsts_coupon" preference is unset or empty.
		if (sp.getString("firsts_coupon") == null
				|| sp.getString("firsts_coupon").equals("")) {
			MainActivity.showCouponGuide();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.click:
			// Without a stored member id the balance area leads to login; otherwise it passes the
			// displayed balance and the last received cashout_rule, which is null until a reply
			// has carried one.
			if (sp.getString("id_member") == null
					|| sp.getString("id_member").equals("")) {
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(getActivity(), LoginActivity.class);
				startActivity(ins);

			} else {
				Intent take = new Intent();
				take.setClass(getActivity(), TakeMoneyActivity.class);
				take.putExtra("money", money.getText());
				take.putExtra("cashout_rule", cashout_rule);
				startActivity(take);
			}

			break;
		case R.id.coupon_title:
			// The title image always opens login, whatever the sign-in state.
			Intent ins = new Intent();
			ins.putExtra("flag", "first");
			ins.setClass(getActivity(), LoginActivity.class);
			startActivity(ins);

			break;

		default:
			break;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("couponScreen");
	}

	public void showloding1() {

		// The dialog is dismissed by youhuishop, by the request's error listener or by onDestroy.
		CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true, null);
		new Thread(shopThread).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CustomProgressDialog.promiss();
	}

	/**
	 * Static flag shared by all instances: 0 until youhuishop handles a non-empty reply, then 1
	 * for good.
	 */
	private static int loing = 0;

	private void set_listview_adapter(List<PointAndCouponVO> list) {
		// A new adapter is built only when none exists yet; later replies swap or extend its list
		// field.
		adataper = new CouponShopAdataper(mContext, list);
		mListView.setAdapter(adataper);
	}

	AdapterView.OnItemClickListener youhuiitemSelect = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A signed-out user is sent to login instead of the coupon detail.
			if ((sp.getString("id_member") == null || sp.getString("id_member")
					.equals(""))) {
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(getActivity(), LoginActivity.class);
				startActivity(ins);

			} else {
				// list holds only the last page received, but the item is read from adataper.list,
				// which keeps all appended pages.
				if (list.size() > 0) {
					// position is offset by the list header
					PointAndCouponVO coupon = adataper.list.get(position - 1);
					Intent intent = new Intent();
					intent.putExtra("coupon_type", coupon.getCoupon_type());
					intent.putExtra("logo", coupon.getLogo());
					intent.putExtra("id", coupon.getId_log());
					// Type "5" passes name and url; type "3" also hides MainActivity's
					// coupon_shows view and passes the url, title and a "gone" flag; any other
					// type gets a fixed page name with the coupon name as title.
					if(coupon.getCoupon_type().equals("5")){
						intent.putExtra("name", coupon.getName());
						intent.putExtra("url", coupon.getUrl());
					}else if(coupon.getCoupon_type().equals("3")){
						MainActivity.coupon_shows.setVisibility(View.GONE);
						intent.putExtra("url", coupon.getUrl());
						intent.putExtra("title", coupon.getName());
						intent.putExtra("name", coupon.getName());
						intent.putExtra("visiables", "gone");
					}else{
						intent.putExtra("name", "优惠券详情");
						intent.putExtra("title", coupon.getName());
					}
					intent.setClass(getActivity(), CollectCouponWebActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Started through the activity, not the fragment, so the result goes to the
					// host activity.
					getActivity().startActivityForResult(intent, 0);
				}
			}
		}

	};

	public void getJsonPost() {

		String url = Constant.ConValue.PATH + "myCoupon";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Cancels every request still queued under the "myCoupon" tag, so an older
						// page request cannot deliver after this one.
						MyVolley.getRequestQueue().cancelAll("myCoupon");
						System.out.println(response + "-------------------");
						Message msg = youhuiHandler.obtainMessage();
						msg.what = 3;
						msg.obj = response;
						msg.sendToTarget();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the dialog is dismissed and a toast is shown, but the list's
						// refresh or load-more indicator is not stopped here.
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

					// The member id is DES-encrypted when present; signed-out requests send an
					// empty id.
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					} else {
						jsondata.put("id_member", "");
					}

					jsondata.put("page", page);
					jsondata.put("platform", "android");
					jsondata.put("version", ver);

				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(jsondata.toString());
				// The whole payload goes as one form field, e.g.
				// json={"id_member":"","page":1,"platform":"android","version":ver}.
				params.put("json", jsondata.toString());
				return params;
			}

		};
		postRequest.setTag("myCoupon");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	Handler youhuiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 3 carries the raw reply string from onResponse.
			case 3:
				String response_str = (String) msg.obj;
				youhuishop(response_str);
				break;
			}
		}
	};
	Runnable shopThread = new Runnable() {
		@Override
		public void run() {
			// getJsonPost only queues the request on the shared Volley queue; the reply arrives
			// through the listeners, not on this thread.
			getJsonPost();
		}
	};

	public void youhuishop(String response_str) {
		// Stops the refresh and load-more indicators before parsing, so they end even when parsing
		// fails.
		onLoad();
		if (!Utils.isEmpty(response_str)) {
			System.out.println(response_str);
			try {
				JSONObject response = new JSONObject(response_str);
				list = new ArrayList<PointAndCouponVO>();
				// The code compares against the string "0", so the reply's error field must be a
				// string for the data to be used.
				if (response.get("error").equals("0")) {
					JSONArray array = response.getJSONArray("coupon");
					String pg = response.get("pagecount").toString();
					if (response.has("cashout_rule")) {
						cashout_rule = response.get("cashout_rule").toString();
					}

					if (!Utils.isEmpty(pg)) {
						PageCount = Integer.parseInt(pg);
					} else {
						PageCount = 0;
					}
					amount = response.getString("amount");
					if (!Utils.isEmpty(amount)) {
						money.setText(amount);
					} else {
						money.setText("0.00");
					}
					// A missing coupon_type, name or logo, or a missing url for type "5" or
					// id_coupon for type "3", makes getString throw; the catch below then drops
					// the whole reply.
					for (int i = 0; i < array.length(); i++) {
						JSONObject vobj = array.getJSONObject(i);
						PointAndCouponVO vo = new PointAndCouponVO();

						vo.setCoupon_type(vobj.getString("coupon_type"));
						vo.setName(vobj.getString("name"));
						vo.setLogo(vobj.getString("logo"));
						if (vobj.has("code")) {
							vo.setCode(vobj.getString("code"));
						}
						if (vobj.has("end_time")) {
							vo.setEnd_time(vobj.getString("end_time"));
						}
						if (vobj.has("game_desc")) {
							System.out.println(vobj.getString("game_desc"));
							vo.setGame_desc(vobj.getString("game_desc"));
						}
						if (vobj.has("unread_counts")) {
							// An empty unread_counts is skipped and leaves the object's default
							// value.
							if(!"".equals(vobj.getString("unread_counts"))){
								vo.setUnread_counts(vobj.getString("unread_counts"));
							}
						}
						if(vobj.getString("coupon_type").equals("5")){
							vo.setUrl(vobj.getString("url"));
						}else if(vobj.getString("coupon_type").equals("3")){
							vo.setId_coupon(vobj.getString("id_coupon"));
							if(vobj.has("url")){
								vo.setUrl(vobj.getString("url"));
							}
						}
						list.add(vo);

					}

					if (adataper == null) {
						set_listview_adapter(list);
					} else {
						// Page 1 replaces the list; later pages copy the old list and append to
						// it, e.g. 10 shown plus 10 new gives a 20-item list.
						if (page == 1) {
							adataper.list = list;
						} else {
							List<PointAndCouponVO> plist = new ArrayList<PointAndCouponVO>(adataper.list);
							plist.addAll(list);
							adataper.list = plist;
						}
						adataper.notifyDataSetChanged();
					}

					if (array.length() > 0) {
						// With PageCount 3, pages 1 and 2 keep load-more on, and page 3 turns it
						// off.
						if (page < PageCount) {
							System.out.println("pagecount------------------------------"
											+ PageCount);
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

				e.printStackTrace();
			}
			// Set whenever the reply was non-empty, even if parsing threw or the server reported
			// an error.
			loing = 1;
		} else {
			nologin.setVisibility(View.GONE);
		}
		// Reached on every path, so the loading dialog is always dismissed after a reply.
		CustomProgressDialog.promiss();

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The refresh label shows the local date and time of the last stop.
		mListView.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// Resets paging so youhuishop replaces the list.
		page = 1;
		new Thread(shopThread).start();

	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request, so the request asks for the next page and
		// youhuishop appends its items.
		page++;
		new Thread(shopThread).start();
	}

	@Override
	public void onMore() {
		if (!Utils.haveInternet(mContext)) {
			ToastUtil.show(mContext, "无法连接到网络，请稍后再试");
			mPullDownView.notifyDidMore();
		} else {
			// Like onLoadMore, but only when a network connection is present.
			page++;
			new Thread(shopThread).start();
		}

	}

}
