/*
 * Shows the member's supermarket screen with two tabs: a receipt tab with the market header,
 * numbered rules and a grid of receipt-upload slots, and a promotions tab with a paged, searchable
 * goods list. Data comes from five Volley POST requests, each posting one json parameter; their
 * listeners hand the raw reply to dataHandler, whose what code picks the parser. A marketActive
 * reply (case 1) fills the market and activity fields and then starts attendActive (case 3), which
 * builds the slot grid, while get_goods replies (case 2) fill or extend the list using the static
 * page and pagecount. The mode lives in state, stat and select, which the tabs, onResume, refresh
 * and search update together.
 */
package com.example.supermarket.fragement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.Constant.ConValue;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.MarketShowAdapter;
import com.example.supermarket.adapter.MyGridViewAdapter;
import com.example.supermarket.adapter.TodaySearchViewAdapter;
import com.example.supermarket.map.GoodsDeatileActivity;
import com.example.supermarket.search.CameraTitleActivity;
import com.example.supermarket.special.NearBySuperMarket;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.RoundImageView;
import com.example.supermarket.util.Utils;
import com.example.supermarket.wxapi.WXEntryActivity;
import com.example.view.CustomEiteTextView;
import com.example.view.CustomTextView;
import com.example.view.My_GirdViews;
import com.example.view.XListView;
import com.example.view.XListView.IXListViewListener;
import com.example.vo.MarketVO;
import com.example.vo.ProduceVO;
import com.example.vo.SearchTypeVO;
import com.example.vo.TicketVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for the receipt grid (onItemClick), the pull list (onRefresh/onLoadMore) and
 * the search field's keys. Button clicks go through separate anonymous listeners and the injected
 * onTe handler.
 */
public class TodayFragment extends BaseFragment implements OnItemClickListener,
		IXListViewListener, OnClickListener, OnKeyListener {

	Context context;
	private MyGridViewAdapter gAdapter;

	private TodaySearchViewAdapter tsAdapter;
	My_GirdViews viewpager;
	@ViewInject(id = R.id.market_listview)
	public XListView map_marketlist;
	LinearLayout today_pai_content;
	private IWXAPI api;
	/**
	 * Current goods page, starting at 1. It is static, so every instance of this fragment shares
	 * it. onLoadMore raises it before a request, getData's error path lowers it again, and mode
	 * switches and refresh reset it to 1.
	 */
	public static int page = 1;
	/**
	 * Page total from the last successful get_goods reply; once page reaches it, load-more is
	 * switched off.
	 */
	public static int pagecount;
	/**
	 * Category filter sent as category_id; empty means no filter. Keyword search and the mode
	 * switches clear it.
	 */
	public String category_id;
	int number;
	/**
	 * Loading dialog, created on first use by showloding or goThread(boolean) and reused
	 * afterwards; response and error paths dismiss it.
	 */
	CustomProgressDialog cpd;
	private LinearLayout rl_ntejia;
	private LinearLayout rl_tejia;
	/**
	 * Asks attendActive for the member's receipt uploads in the current activity. Handler case 1
	 * calls it after marketActive, so id_activity, active_ty and marketid already hold that
	 * reply's values. The reply goes to dataHandler as what 3.
	 */
	public void goThread()
	{
		String url=Constant.ConValue.PATH+"attendActive";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 3;
						dataHandler.sendMessage(msg);

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (cpd != null && cpd.isShowing()) {
					cpd.dismiss();
				}
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();


			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					// Empty id_activity and active_ty are still sent as empty strings, so those
					// keys are always present; id_member is left out when no member is stored.
					if (id_activity != null && !id_activity.equals(""))
						jsondata.put("id_active", id_activity);
					else
						jsondata.put("id_active", "");
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals(""))
					{
						// The stored member id is encrypted with the project's Des helper. Any
						// exception in this block is printed and leaves params without the json
						// entry, because the put comes last inside the try.
						jsondata.put("id_member",
								com.example.supermarket.util.Des.encryptDES(sp.getString("id_member")));
					}

					if (active_ty != null && !active_ty.equals(""))
					{

						jsondata.put("active_type", active_ty);
					}
					else
					{
						jsondata.put("active_type", "");
					}
					// The device id goes along as serialno with the market id, platform and app
					// version.
					String uuid = Constant.getLocaldeviceId(mContext);
					jsondata.put("serialno", uuid);
					jsondata.put("id_market", marketid);//id_market
					jsondata.put("platform", "android");
					jsondata.put("version", ver);

					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		// Timeout, retry count and backoff come from shared constants; each of the five requests
		// in this class uses this same policy.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}
	//今日特价
	CustomTextView te_text;
	/**
	 * Labels and icon of the two mode tabs in the header. White text marks the active tab and grey
	 * #999999 the other; onResume and both tab listeners swap them.
	 */
	CustomTextView pai_text;
	ImageView te_image;
	/**
	 * Used twice in findView, for createWXAPI and then registerApp.
	 */
	public final String APP_ID = "YOUR_WECHAT_APP_ID";
	String ticket_status;
	/**
	 * Set to 2 when marketActive reports a market (error 0) and to 1 when it reports error 2.
	 */
	String flag = "1";// 1抢拍
	@ViewInject(id = R.id.today_etSearchBarSearch)
	public CustomEiteTextView today_rtsearch;
	@ViewInject(id = R.id.today_search_type)
	ListView today_search_type;
	@ViewInject(id = R.id.yindao_add)
	LinearLayout yindao_add;// 点击添加
	@ViewInject(id = R.id.yindao_add_image)
	ImageView yindao_add_image;// 点击后文字标识
	@ViewInject(id = R.id.yindao_look)
	LinearLayout yindao_look;// 点击查看
	@ViewInject(id = R.id.yindao_look_image)
	ImageView yindao_look_image;// 点击查看 标识
	@ViewInject(id = R.id.yindao_pai)
	LinearLayout yindao_pai;// 点击拍
	@ViewInject(id = R.id.yindao_pai_image)
	ImageView yindao_pai_image;// 点击拍标识
	@ViewInject(id = R.id.today_gv)
	LinearLayout today_gv;
	String more = "2";
	/**
	 * True once goods mode has been entered from onResume or any get_goods reply has arrived.
	 * While it is true, tapping the promotions tab opens the search panel instead of loading
	 * goods.
	 */
	boolean select = false;
	/**
	 * Chooses what pull-to-refresh reloads: true reloads the market through showloding, false
	 * reloads goods page 1.
	 */
	boolean stat = true;

	LinearLayout.LayoutParams params;

	/**
	 * Active promotion id from actives.id_active in the marketActive reply. onResume clears it,
	 * and so does a reply without actives. It is sent to attendActive, shareMarket and the camera
	 * screen.
	 */
	String id_activity;

	int[] loaction;
	int[] loactions;
	int[] loactionss;
	private View footer_view;
	LinearLayout text_nothing;
	CustomTextView today_notingtext;
	public String keyWord = "";
	/**
	 * Market id from the markets object of the marketActive reply. get_goods leaves it out while
	 * it is empty.
	 */
	String marketid;
	String marketName;
	String tel;
	LinearLayout  market_tejia;
	LinearLayout  market_pai;
	ImageView market_logo;
	private RoundImageView market_logo2;
	
	CustomTextView market_name;
	CustomTextView market_adrress;
	CustomTextView market_phone;
	CustomTextView today_youhui;
	ImageView market_yuanlogo;
	String address;
	/**
	 * Display mode: 1 for the receipt tab (market header and slot grid), 2 for the promotions
	 * goods list; onResume rebuilds the tab UI from it.
	 */
	String state = "1";
	@ViewInject(id = R.id.today_show_text)
	CustomTextView show_text;
	LinearLayout.LayoutParams paramss;
	@ViewInject(click = "onTe", id = R.id.today_textView1)
	CustomTextView today_search_cancle;
	@ViewInject(id = R.id.today_search)
	public RelativeLayout today_search;
	LinearLayout today_marketguize;
	private List<SearchTypeVO> searchlist;
	View today_headerview;
	View today_pai;
	LinearLayout search_pop;
	private MarketVO market;
	/**
	 * Goods adapter, null until the first get_goods reply. Opening the search panel from the
	 * promotions tab drops it, so the next reply builds a fresh one.
	 */
	private MarketShowAdapter adapter;
	LayoutInflater inflater;
	/**
	 * Preferences wrapper holding id_member, the guide flags shuoming_add and shuoming_look_t,
	 * id_task and the share state.
	 */
	SpUtil sp;
	String loading;

	@ViewInject(click = "onTe", id = R.id.today_add)
	LinearLayout today_add;

	/**
	 * Must run before findView, which reads the header, footer and receipt-tab views inflated
	 * here. It also sets the title bar for this screen: a white bar with the title and the plus
	 * button shown.
	 */
	@Override
	void addContentView() {
		// title和加号的显示

		titleTx.setVisibility(View.VISIBLE);
		today__add.setVisibility(View.VISIBLE);
		today_layout.setVisibility(View.GONE);
		take_search.setVisibility(View.GONE);
		today_image.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		take_what.setVisibility(View.GONE);
		titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		today_image.setFocusable(false);
		take_search.setFocusable(false);
		today_image.setFocusable(false);
		today__add.setFocusable(true);
		titleTx.setText("超市特价");
		titleTx.setTextColor(Color.parseColor("#333333"));

		mContentView = mInflater.inflate(R.layout.activity_today, null);
		// Binds the @ViewInject fields and the onTe click bindings to the inflated layout; those
		// fields are null until this call.
		FinalActivity.initInjectedView(this, mContentView);
		contentLayout.addView(mContentView);
		context = getActivity();
		inflater = LayoutInflater.from(mContext);
		sp = new SpUtil(mContext);
		footer_view = inflater.inflate(R.layout.market_footer_view, null);
		today_headerview = inflater.inflate(R.layout.activity_today_headerview,
				null);// 超市头部

		search_pop = (LinearLayout) today_headerview
				.findViewById(R.id.today_sea);
	    today_pai = inflater.inflate(R.layout.activity_today_pai,
				null);
		te_text=(CustomTextView)today_headerview.findViewById(R.id.te_text);
		pai_text=(CustomTextView)today_headerview.findViewById(R.id.pai_text);
		te_image=(ImageView)today_headerview.findViewById(R.id.te_image);

	}
	/**
	 * Rebuilds the tab UI from state each time the screen returns. In mode 1 it reloads the
	 * market: through showloding (dialog plus thread) once the guide flag is stored, or on the
	 * first visit directly through getJsonPost with no dialog. In mode 2 it only restores the UI
	 * and sets select, so the next promotions tap opens the search panel.
	 */
	@Override
	public void onResume() {
		super.onResume();
		select = false;
		id_activity="";
		if (state != null) {
			if (state.equals("1")) {
				state = "1";
				market_pai.setBackgroundResource(R.drawable.today_sal_button);
				market_tejia
						.setBackgroundResource(R.drawable.today_sal_leftbutton);
				today_pai_content.setVisibility(View.VISIBLE);
				pai_text.setTextColor(Color.parseColor("#ffffff"));
				te_text.setTextColor(Color.parseColor("#999999"));
				today_gv.setVisibility(View.GONE);
				text_nothing.setVisibility(View.GONE);
				te_image.setBackgroundResource(R.drawable.today_sear);
				// The receipt tab has no goods pages, so only pull-to-refresh stays on.
				map_marketlist.setPullLoadEnable(false);
				map_marketlist.setPullRefreshEnable(true);
				if (sp.getString("shuoming_look_t") != null&& !sp.getString("shuoming_look_t").equals("")) {
					showloding();
				} else {
					getJsonPost();
				}
			} else {
				map_marketlist.setPullRefreshEnable(true);
				state = "2";
				today_pai_content.setVisibility(View.GONE);
				today_gv.setVisibility(View.GONE);
				market_tejia
						.setBackgroundResource(R.drawable.today_sal_press_leftbutton);
				market_pai
						.setBackgroundResource(R.drawable.today_sal_rightbutton);
				pai_text.setTextColor(Color.parseColor("#999999"));
				te_text.setTextColor(Color.parseColor("#ffffff"));
				te_image.setBackgroundResource(R.drawable.jinritejia_search);
				select = true;
			}
		}
		// 新的页面统计
		MobclickAgent.onPageStart("todayScreen");
	}
	String ver;
	@Override
	void findView() {
		PackageManager pm = mContext.getPackageManager();// context为当前Activity上下文
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			 ver = pi.versionName;// 版本名
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		api = WXAPIFactory.createWXAPI(getActivity(), APP_ID);
		api.registerApp(APP_ID);
		today_pai_content = (LinearLayout) today_headerview
				.findViewById(R.id.today_pai_content);
		text_nothing = (LinearLayout) footer_view
				.findViewById(R.id.text_nothing);
		today_notingtext = (CustomTextView) footer_view
				.findViewById(R.id.today_notingtext);
		// today_pai holds the slot grid and rule container that init looks up, so it must be added
		// before init runs.
		today_pai_content.addView(today_pai);
		init();// 初始化控件
		// Both pull gestures start off; onResume and the tab listeners switch them on per mode.
		map_marketlist.setPullRefreshEnable(false);
		map_marketlist.setPullLoadEnable(false);
		map_marketlist.setXListViewListener(this);
		map_marketlist.setFocusableInTouchMode(false);
		map_marketlist.setOnItemClickListener(itemSelect);
		map_marketlist.setBackgroundColor(Color.WHITE);
		// Header and footer are attached here, before the handler sets any adapter on the list.
		map_marketlist.addHeaderView(today_headerview);
		map_marketlist.addFooterView(footer_view);
		// Sends click code 10, the same code the receipt tab sends; the promotions tab sends 8.
		AppTools.getclick("10",mContext);
		PushAgent.getInstance(mContext).onAppStart();
		// 获取分类
		get_category();

		today_search_type.setSelector(new ColorDrawable(Color.TRANSPARENT));

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loaction = new int[2];
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) today_gv
				.getLayoutParams();
		today_gv.getLocationOnScreen(loaction);
		loactions = new int[2];
		params = (LinearLayout.LayoutParams) market_pai.getLayoutParams();
		market_pai.getLocationOnScreen(loactions);
		loactionss = new int[2];
		params = (LinearLayout.LayoutParams) viewpager.getLayoutParams();
		viewpager.getLocationOnScreen(loactionss);
	}

	/**
	 * Adds a full-screen guide over the activity when marketActive reports error 2 and
	 * shuoming_add is unset. Tapping it hides it and stores shuoming_add, so it is not added
	 * again.
	 */
	public void today_add_yindao() {
		if (sp.getString("shuoming_add") == null
				|| sp.getString("shuoming_add").equals("")) {
			rl_tejia = (LinearLayout) View.inflate(mContext,
					R.layout.today_layout, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			getActivity().addContentView(rl_tejia, params);
			rl_tejia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rl_tejia.setVisibility(View.GONE);
					sp.putVal("shuoming_add", "1");
					sp.commit();

				}
			});
		}

	}
	/**
	 * Finds the header and receipt-tab views and wires both mode tabs. It needs today_pai already
	 * inside today_pai_content and today_rtsearch already injected.
	 */
	public void init() {

		today_youhui = (CustomTextView) today_pai_content.findViewById(R.id.today_youhui);
		viewpager = (My_GirdViews) today_pai_content.findViewById(R.id.viewpager);
		today_marketguize = (LinearLayout) today_pai_content.findViewById(R.id.today_marketguize);
		market_pai=(LinearLayout)today_headerview.findViewById(R.id.today_pai);
		market_tejia=(LinearLayout)today_headerview.findViewById(R.id.today_tejia);
		
		market_phone =(CustomTextView) today_headerview.findViewById(R.id.today_marketphone);
		market_name =(CustomTextView) today_headerview.findViewById(R.id.today_marketname);
		market_adrress =(CustomTextView) today_headerview.findViewById(R.id.today_marketadrress);
		market_logo=(ImageView)today_headerview.findViewById(R.id.today_logo);
		market_yuanlogo=(ImageView)today_headerview.findViewById(R.id.today_yuanlogo);
		
        today_rtsearch.setOnKeyListener(TodayFragment.this);
	    // Switches to mode 1: clears the filters, resets page, points refresh back at the market
	    // (stat true) and reloads the market behind the dialog.
	    market_pai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				state = "1";
				category_id = "";
				keyWord = "";
				map_marketlist.setPullRefreshEnable(true);
				stat = true;
				page = 1;
				map_marketlist.setPullLoadEnable(false);
				today_pai_content.setVisibility(View.VISIBLE);
				today_gv.setVisibility(View.GONE);
				text_nothing.setVisibility(View.GONE);
				showloding();
				select = false;
				market_pai.setBackgroundResource(R.drawable.today_sal_button);
				market_tejia.setBackgroundResource(R.drawable.today_sal_leftbutton);
				AppTools.getclick("10",mContext);
				pai_text.setTextColor(Color.parseColor("#ffffff"));
				te_text.setTextColor(Color.parseColor("#999999"));
				te_image.setBackgroundResource(R.drawable.today_sear);
			}
		});
		// Switches to mode 2 with both pull gestures on. If goods already came in (select true),
		// it shows the search panel and drops the adapter and page so the next search starts
		// fresh. Otherwise it loads goods for the current page and filters.
		market_tejia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {// 查看今日促销
				stat = false;
				map_marketlist.setPullLoadEnable(true);
				map_marketlist.setPullRefreshEnable(true);
				state = "2";
				today_pai_content.setVisibility(View.GONE);
				today_gv.setVisibility(View.GONE);
				market_tejia.setBackgroundResource(R.drawable.today_sal_press_leftbutton);
				market_pai.setBackgroundResource(R.drawable.today_sal_rightbutton);
				pai_text.setTextColor(Color.parseColor("#999999"));
				te_text.setTextColor(Color.parseColor("#ffffff"));
				te_image.setBackgroundResource(R.drawable.jinritejia_search);
				if (select) {
					today_search.setVisibility(View.VISIBLE);
					map_marketlist.setVisibility(View.GONE);
					shouw_title_line.setVisibility(View.VISIBLE);
					adapter = null;
					page = 1;

				} else {
					shouw_title_line.setVisibility(View.GONE);
					goThread(true);

				}
				AppTools.getclick("8",mContext);
			}
		});
	}
    //Listener start-------------------------------------------------
	@Override
	void setListener() {
		// Resets search and mode, then opens the nearby-market picker for a stored member, or
		// login otherwise.
		today__add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				map_marketlist.setPullRefreshEnable(true);
				select = false;
				today_rtsearch.setText("");
				keyWord = "";
				state = "1";
				category_id = "";
				today_search.setVisibility(View.GONE);
				map_marketlist.setVisibility(View.VISIBLE);
				if (sp.getString("id_member") != null
						&& !sp.getString("id_member").equals("")) {
					Intent in = new Intent();
					in.setClass(getActivity(), NearBySuperMarket.class);
					getActivity().startActivity(in);

				} else {
					Intent in = new Intent();
					in.setClass(getActivity(), LoginActivity.class);
					getActivity().startActivity(in);
				}
			}
		});
		today__share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getShare();
			}
		});
		take_search.setOnClickListener(null);

	}
	@Override
	void requestDate() {
		showloding();

	}
	/**
	 * Reuses the dialog after its first creation, then starts a thread that only enqueues
	 * marketActive; the response and error paths close the dialog.
	 */
	public void showloding() {
		if (cpd == null) {
			cpd = CustomProgressDialog.show(context, ConValue.LONDING,
					true, null);
		} else {
			cpd.show();
		}
		new Thread(shopThread).start();
	}
	// 开始请求线程
	Runnable dataThread = new Runnable() {
		public void run() {
			getData();
		}
	};
	// 请求超市活动信息的线程
	Runnable shopThread = new Runnable() {
		public void run() {
			getJsonPost();
		}
	};
	/**
	 * Same dialog handling as showloding, but the thread enqueues get_goods.
	 */
	public void goThread(final boolean isShow) {
		if (cpd == null) {
			cpd = CustomProgressDialog.show(context, ConValue.LONDING,
					true, null);
		} else {
			cpd.show();
		}
		new Thread(dataThread).start();
	}
	/**
	 * Requests one page of goods. marketid, keyword and category are sent only when non-empty;
	 * page is always sent. Case 2 replaces or appends depending on page.
	 */
	public void getData() {
		String url = ConValue.PATH + "get_goods";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Cancels any other queued get_goods request with the same tag once one
						// reply is in, so overlapping refreshes from the same batch do not also
						// deliver.
						MyVolley.getRequestQueue().cancelAll("get_goods");
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Stops the list's refresh and load-more spinners even on failure.
				onMyLoad();
				if (cpd != null && cpd.isShowing()) {
					cpd.dismiss();
				}
				// Undoes the increment from onLoadMore so the next pull asks for the same page;
				// page 1 is never lowered. Example: page 3 fails, page drops to 2, and the next
				// load-more asks for 3 again.
				if (page > 1)
					page--;
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("version", ver);
					jsondata.put("platform", "android");
					if (!Utils.isEmpty(marketid))
						jsondata.put("marketid", marketid);
					if (keyWord != null && !keyWord.equals(""))
						jsondata.put("goodsname", keyWord);
					if (category_id != null && !category_id.equals(""))
						jsondata.put("category_id", category_id);
					jsondata.put("page", page);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());

				return params;
			}
		};
		postRequest.setTag("get_goods");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				ConValue.TIME_OUT,
				ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	//--Http Request and resonse----------------------
	public void getJsonPost() {
		String url = ConValue.PATH + "marketActive";
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Cancels other pending marketActive requests once one reply is in.
				MyVolley.getRequestQueue().cancelAll("marketActive");
				Message msg = new Message();
				msg.obj = response;
				msg.what = 1;
				dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onMyLoad();
				if (cpd != null && cpd.isShowing()) {
					cpd.dismiss();
				}
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals(""))
					{
						jsondata.put("id_member",
								com.example.supermarket.util.Des.encryptDES(sp.getString("id_member")));
					}
					else
						jsondata.put("id_member", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("marketActive");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(ConValue.TIME_OUT, ConValue.ORDER,
				ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	// 关闭输入法
	public void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the receipt grid: ticket_times slots, rounded up to even, filled in order from
	 * gv_list and padded with empty TicketVOs. Example: ticket_times "3" with two uploads gives
	 * number 4; slots 1–2 take the uploads, slots 3–4 are blank, and their times read "1" to "4".
	 * An empty ticket_times leaves the grid untouched, and a non-numeric one throws
	 * NumberFormatException.
	 */
	public void griview() {
		list = new ArrayList<TicketVO>();
		if (ticket_times != null && !ticket_times.equals("")) {
			number = Integer.parseInt(ticket_times);

			// Odd counts gain one extra slot, e.g. 5 becomes 6; onItemClick ignores that extra
			// slot.
			if (number % 2 == 0) {
			} else {
				number = number + 1;
			}
			for (int i = 0; i < number; i++) {
				TicketVO vo = new TicketVO();
				if (i < gv_list.size()) {
					vo = gv_list.get(i);
				}
				// Each slot gets its 1-based position as its label, overwriting what the upload
				// carried.
				vo.setTitck_times(String.valueOf(i + 1));
				list.add(vo);
			}
			gAdapter = new MyGridViewAdapter(context, list);
			viewpager.setAdapter(gAdapter);
			viewpager.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Grid taps go to this fragment's onItemClick.
			viewpager.setOnItemClickListener(this);

		}
	}

	private List<TicketVO> list;

	// XListView--------------------------------
	@Override
	public void onRefresh() {
		
		// With stat true, refresh reloads the market; otherwise it reloads goods from page 1.
		if (stat) {
			showloding();
		} else {
			page = 1;
			goThread(true);

		}
	}
	@Override
	public void onLoadMore() {
			// Advances the page and requests it without the dialog; case 2 appends when page is
			// above 1.
			page++;
			more = "1";
			new Thread(dataThread).start();
	}

	String active_ty;
	/**
	 * Uploaded receipts from the last attendActive reply. Each reply rebuilds it, and it stays
	 * empty when error is not 0.
	 */
	private List<TicketVO> gv_list;
	String id_up_log;
	String replace;
	String status_attend;
	String path;
	String erro_code;
	/**
	 * Slot count as a string from marketActive; 4 when the reply leaves it empty.
	 */
	String ticket_times;


	String flags;
	String activity_type;

	/**
	 * Runs when the goods detail screen, started with page as request code, returns; on a
	 * single-page result it keeps load-more off.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(page==1&&pagecount==1)
			map_marketlist.setPullLoadEnable(false);
	}

    /**
     * Ends both pull animations and stamps the refresh time; each reply and error path that
     * touches the list calls it.
     */
    public void onMyLoad(){
    	map_marketlist.stopRefresh();
		map_marketlist.stopLoadMore();
		map_marketlist.setRefreshTime(new Date().toLocaleString());
    }
	// gridview单击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position<Integer.parseInt(ticket_times)){
	 	 if(tips!=null){
			 if(tips.equals("1")){
				 if(tips_desc!=null)
				 Toast.makeText(mContext, tips_desc, Toast.LENGTH_SHORT).show();
			 }else{
				 if (sp.getString("id_member") != null&& !sp.getString("id_member").equals("")) {
						TicketVO vo = gAdapter.mLists.get(position);
						// Kept in id_upload for GetCameraUplod.
						id_upload = vo.getId_uploads_log();
						if (vo.getStatus() == null) {
							// Calls GetCameraBitmap once, on index 0, then breaks; index 0 is
							// below ticket_times whenever a slot exists.
							for (int i = 0; i < gAdapter.mLists.size(); i++) {
								if (i < Integer.parseInt(ticket_times)) {
									GetCameraBitmap();
									break;
								}
							}
						} else {
							if (vo.getStatus() != null) {
								// A filled slot opens re-upload only when replace_status is "1";
								// any other value leaves the tap without effect.
								if (vo.getReplace_status().equals("1")) {
									GetCameraUplod();
								}
							} else {
								for (int i = 0; i < gAdapter.mLists.size(); i++) {
									if (i < Integer.parseInt(ticket_times)) {
										GetCameraBitmap();
										break;
									}
								}
							}
						}
					} else {
						Intent ins = new Intent();
						ins.putExtra("flag", "first");
						ins.setClass(getActivity(), LoginActivity.class);
						startActivity(ins);
					}
			 }
		 }else{
			
				if (sp.getString("id_member") != null&& !sp.getString("id_member").equals("")) {
					TicketVO vo = gAdapter.mLists.get(position);
					id_upload = vo.getId_uploads_log();
					// Both values of the status field lead to the same checks on the slot's own
					// status and replace_status.
					if (status != null) {
						if (vo.getStatus() != null) {
							if (vo.getReplace_status().equals("1")) {
								GetCameraUplod();
							}
						} else {
							for (int i = 0; i < gAdapter.mLists.size(); i++) {
								if (i < Integer.parseInt(ticket_times)) {
									GetCameraBitmap();
									break;
								}
							}
						}
					} else {
						id_upload = vo.getId_uploads_log();
						if (vo.getStatus() != null) {
							if (vo.getReplace_status().equals("1")) {
								GetCameraUplod();
							}
						} else {
								for (int i = 0; i < gAdapter.mLists.size(); i++) {
								if (i < Integer.parseInt(ticket_times)) {
									GetCameraBitmap();
									break;
								}
							}
						}
					}
				} else {
					Intent ins = new Intent();
					ins.putExtra("flag", "first");
					ins.setClass(getActivity(), LoginActivity.class);
					startActivity(ins);
				}
		 }
		 }
	}
	/**
	 * Opens the camera screen for a new receipt with market, activity, task, flag and activity
	 * type; the type goes under both active_type and type. coupon_type is added only when
	 * non-empty.
	 */
	private void GetCameraBitmap() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CameraTitleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("takephoto", "1");
		String store_type = "1";
		bundle.putString("superoractivity", store_type);
		bundle.putString("id_market", marketid);
		bundle.putString("id_active", id_activity);// 活动id
		bundle.putString("id_task", id_task);// 任务id
		bundle.putString("flag", flags);
		bundle.putString("active_type", activity_type);// 活动类型
		bundle.putString("type", activity_type);// 活动类型
		if (coupon_type != null && !coupon_type.equals("")) {
			bundle.putString("coupon_type", coupon_type);// 优惠券类型
		}
		intent.putExtras(bundle);
		startActivity(intent);

	}
//点击onclick
	public void onTe(View v) {
		switch (v.getId()) {
		case R.id.today_add: // 切换到我要拍
			hideIM(v);
			select = false;
			state = "1";
			today_rtsearch.setText("");
			keyWord = "";
			today_search.setVisibility(View.GONE);
			map_marketlist.setVisibility(View.VISIBLE);
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				Intent in = new Intent();
				in.setClass(getActivity(), NearBySuperMarket.class);
				getActivity().startActivity(in);

			} else {
				Intent in = new Intent();
				in.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(in);
			}
			break;
		case R.id.today_textView1:
			hideIM(v);
			today_search.setVisibility(View.GONE);
			map_marketlist.setVisibility(View.VISIBLE);
			break;
		}
	}
    //获取分享
	public void getShare() {
		// Requests share content for the current activity; the reply is parsed in case 4.
		String url = ConValue.PATH + "shareMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Message msg = new Message();
						msg.obj = response;
						msg.what = 4;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					JSONObject jsondatas = new JSONObject();
					

					if (id_activity != null && !id_activity.equals("")) {
						jsondatas.put("id", id_activity);
					}
					// The activity id goes inside a nested param object, and only when one is
					// known, so with no activity param is an empty object.
					jsondata.put("param", jsondatas);
					jsondata.put("tag", "2");
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					params.put("json", jsondata.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				ConValue.TIME_OUT,
				ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	// 重新上传小票
	private void GetCameraUplod() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CameraTitleActivity.class);
		Bundle bundle = new Bundle();
		// id_uploads_log
		bundle.putString("takephoto", "1");
		bundle.putString("id_uploads_log", id_upload);
		bundle.putString("update", "update");
		if (coupon_type != null) {
			bundle.putString("coupon_type", coupon_type);// 优惠券类型
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//统计页面
	@Override
	public void onPause() {
		// Stores shuoming_look_t on every pause, so the today-sale guide is shown on the first visit
		// only and later visits reload with the dialog.
		super.onPause();
		sp.putVal("shuoming_look_t", "1");
		sp.commit();
		MobclickAgent.onPageEnd("todayScreen");
	}
	
	/**
	 * Called from case 1 while shuoming_look_t is unset. It adds a full-screen guide over the
	 * activity; tapping it hides the guide and stores the flag.
	 */
	public void click() {
		if (sp.getString("shuoming_look_t") == null
				|| sp.getString("shuoming_look_t").equals("")) {
			rl_ntejia = (LinearLayout) View.inflate(mContext,
					R.layout.todayaddlogin, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			getActivity().addContentView(rl_ntejia, params);

			rl_ntejia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					rl_ntejia.setVisibility(View.GONE);
					sp.putVal("shuoming_look_t", "shuoming_look_t");
					sp.commit();
				}
			});
		}

	}
	/**
	 * Maps a list row to a product by subtracting two for the rows ahead of the goods; position 1
	 * also maps to product 0. Example: position 2 gives product 0, position 5 gives product 3.
	 * Rows at or past the list size, such as the footer, are ignored.
	 */
	OnItemClickListener itemSelect = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (adapter != null) {
				if (adapter.list.size() > 0) {
					int c = 0;
					if (position - 2 == -1) {
						c = position - 1;
					} else {
						c = position - 2;
					}
					if (c >= adapter.list.size())
						return;
					ProduceVO produce = adapter.list.get(c);
					Intent intent = new Intent();
					if (produce.getProid() != null)
						intent.putExtra("goodsId", produce.getProid());// 注意传的字段名
																		// 点击条目，获取该条
																		// 的产品id
					intent.putExtra("xiangqing", "2");
					intent.putExtra("id_market", marketid);
					intent.putExtra("active_name", produce.getPname());
					intent.putExtra("vendor", produce.getVendor());
					intent.putExtra("photo", produce.getDesc_logo());
					intent.putExtra("reate_mount", produce.getPrice());
					intent.putExtra("old_price", produce.getRawprice());
					intent.putExtra("unit", produce.getUnit());
					intent.putExtra("v_times", produce.getTime());
					intent.setClass(getActivity(), GoodsDeatileActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The current page is the request code, so onActivityResult sees no request
					// code of its own.
					startActivityForResult(intent, page);
				}
			}
		}
	};
	/**
	 * Fetches the category list with an empty json object; case 8 fills the search-type list from
	 * the reply.
	 */
	public void get_category() {
		String url = ConValue.PATH + "get_category";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 8;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				ConValue.TIME_OUT,
				ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	// 判断回车键
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{// 是回车键
			hideIM(v);
			if (today_rtsearch.getText() != null
					&& !today_rtsearch.getText().equals("")) {
				keyWord = today_rtsearch.getText().toString();
				category_id = "";
				today_search.setVisibility(View.GONE);
				map_marketlist.setVisibility(View.VISIBLE);
				goThread(true);
			}
		}
		return false;
	}


	@Override
	public void onDestroy() {
		// Closes a showing dialog so it does not outlive the fragment.
		super.onDestroy();
		if (cpd != null && cpd.isShowing()) {
			cpd.dismiss();
		}
	}

	/**
	 * Share text, image, link and title, set by case 4 before the background share thread reads
	 * them.
	 */
	String desc;
	String pic;
	String url;
	String title;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment. Each response listener posts here, and what routes the reply: 1 marketActive,
	 * 2 get_goods, 3 attendActive, 4 shareMarket, 8 get_category.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 1:
				onMyLoad();
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						System.out.println(response_str);
						JSONObject response = new JSONObject(response_str);
						// error "0" means the member has a market to show; error "2" switches to
						// the empty layout with the add guide. Other values change no views.
						if (response.has("error")) {
							System.out.println(response);
							if (response.get("error").equals("0")) {
								flag = "2";
								shouw_title_line.setVisibility(View.GONE);
								today__share.setVisibility(View.GONE);
								today__add.setVisibility(View.VISIBLE);
								today_headerview.setVisibility(View.VISIBLE);
								today_gv.setVisibility(View.GONE);
								map_marketlist.setVisibility(View.VISIBLE);
								//	今日特卖说明
								if (sp.getString("shuoming_look_t") == null
										|| sp.getString("shuoming_look_t")
												.equals("")) {
									click();
								}
								// Without actives, id_activity is cleared, but active_ty and
								// coupon_type keep their previous values.
								if (response.has("actives")) {
									JSONObject obj = response
											.getJSONObject("actives");
									id_activity = obj.getString("id_active");
									String active_name = obj.getString("active_name");
									active_ty = obj.getString("active_type");
									coupon_type=obj.getString("coupon_type");

								} else {
									id_activity="";
								}
								
								String rule = response.getString("rule");
								if (rule != null) {
									today_marketguize.removeAllViews();
									// Strips the HTML and splits on a digit and a dot. Example:
									// "1.Buy 2.Upload" becomes ["", "Buy ", "Upload"], and the
									// loop rebuilds "1.Buy" and "2.Upload"; any text before the
									// first number is dropped.
									String[] arr = Html.fromHtml(rule).toString().trim()
											.split("\\d\\.");
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									params.topMargin = 30;
									// Rule text with no numbering becomes one line, prefixed "1.".
									if(arr.length==1){
									CustomTextView tv = new CustomTextView(mContext);
									tv.setLayoutParams(params);
									tv.setText("1."+arr[0].trim());
									tv.setLineSpacing(12, 1);
									today_marketguize.addView(tv);//marketguize市场规则		
									}else{
									for (int i = 1; i < arr.length; i++) {
										CustomTextView tv = new CustomTextView(
												mContext);
										tv.setLayoutParams(params);
										tv.setText(i+"."+arr[i].trim());
										tv.setLineSpacing(12, 1);
										today_marketguize.addView(tv);//marketguize市场规则		
									}
								  }
						      }
								ticket_times = response
										.getString("ticket_times");// 抢拍次数
								if (ticket_times == null
										|| ticket_times.equals("")) {

									ticket_times = "4";
								}
								JSONObject obj = response.getJSONObject("markets");
						        marketid = obj.getString("id_market");// 市场id
								String photo = obj.getString("photo");
								tel = obj.getString("tel");
								address=obj.getString("address");
								marketName = obj.getString("marketname");
						        TextPaint tp = market_name.getPaint();
								tp.setFakeBoldText(true);// 对TextView进行加粗
								market_name.setText(marketName);
								TextPaint tp1 = market_adrress.getPaint();
								tp1.setFakeBoldText(true);// 对TextView进行加粗
								market_adrress.setText(obj.getString("address"));
								TextPaint tp2 = market_phone.getPaint();
								tp2.setFakeBoldText(true);// 对TextView进行加粗
								market_phone.setText(obj.getString("tel"));
								//超市标志
								String market_type=obj.getString("market_type");
								// market_type "1" shows the square logo; any other value shows the
								// round one.
								if(market_type.equals("1")){
									market_logo.setVisibility(View.VISIBLE);
									market_yuanlogo.setVisibility(View.GONE);
							       	MyImageLoader.instance().listLoaderImages(photo, market_logo,R.drawable.suermarket_logo_default);
								}else{
									market_logo.setVisibility(View.GONE);
									market_yuanlogo.setVisibility(View.VISIBLE);
							       	MyImageLoader.instance().listLoaderImages(photo, market_yuanlogo,R.drawable.suermarket_logo_default);
								}
								// Detaches any goods adapter, so the receipt tab shows only the
								// header.
								map_marketlist.setAdapter(null);
							}else if(response.get("error").equals("2")){
								flag = "1";//非正常数据
								today_gv.setVisibility(View.VISIBLE);
								today_pai_content.setVisibility(View.GONE);
								today__add.setVisibility(View.VISIBLE);
								today__share.setVisibility(View.GONE);
								map_marketlist.setVisibility(View.GONE);
								today_headerview.setVisibility(View.GONE);
								shouw_title_line.setVisibility(View.VISIBLE);
								today_add_yindao();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs for every non-empty reply, whatever its error value and even after a
					// parse failure, so attendActive always follows marketActive; its reply closes
					// the dialog.
					text_nothing.setVisibility(View.GONE);
					goThread();
				}
				break;
			case 2:
				onMyLoad();
				// Set before parsing, so even an error reply marks goods as loaded.
				select = true;
				List<ProduceVO> products = new ArrayList<ProduceVO>();
				String response_strs = (String) msg.obj;
				System.out.println("get_goods:"+response_strs);
				if (!Utils.isEmpty(response_strs)) {
					JSONObject response_json;

					try {
						response_json = new JSONObject(response_strs);
						if (response_json.get("error").equals("0")) {
							
							pagecount = Integer.parseInt(response_json
									.get("pagecount").toString());
							JSONArray showArray = response_json
									.getJSONArray("showlist");
							for (int i = 0; i < showArray.length(); i++) {
								JSONObject productObj = showArray
										.getJSONObject(i);
								ProduceVO produce = new ProduceVO();
								produce.setProid(productObj.getString("id"));
								produce.setPname(productObj.getString("proname"));
								produce.setDesc_logo(productObj
										.getString("desc_logo"));
								produce.setLogo(productObj.getString("logo"));
								produce.setTime(productObj.getString("time"));
								produce.setPrice((productObj.getString("price")));
								produce.setUnit(productObj.getString("unit"));
								produce.setRawprice(productObj.getString("raw_price"));
								products.add(produce);
							}
							// Keyed map handed to MarketShowAdapter; only the first reply builds
							// the adapter from it.
							Map marketmap = new HashMap();
							marketmap.put("market", market);
							marketmap.put("products", products);
							if (adapter == null) {
								adapter = new MarketShowAdapter(mContext,
										marketmap);
								map_marketlist.setAdapter(adapter);
							} else {
								// Page 1 replaces the list and reattaches the adapter. Later pages
								// append to a new list built from a copy of the current one, e.g.
								// 10 shown plus 10 new gives 20.
								if (page == 1) {
									adapter.list=products;
									map_marketlist.setAdapter(adapter);
								} else {
									List<ProduceVO> plist = new ArrayList<ProduceVO>(
											adapter.list);
									plist.addAll(products);
									adapter.list=plist;
									adapter.notifyDataSetChanged();
								}
							}
							// On the last page (page not below pagecount), load-more is switched
							// off. An empty page does the same and shows the footer message: a
							// filtered search or keyword says none found, otherwise the market has
							// no specials today.
							if (products.size() > 0) {
								if (page < pagecount) {
									text_nothing.setVisibility(View.GONE);
								} else {
									text_nothing.setVisibility(View.GONE);
									// 隐藏加载更多字样
									map_marketlist.setPullLoadEnable(false);
									map_marketlist.stopLoadMore();
								}

							} else {
								map_marketlist.setPullLoadEnable(false);
								text_nothing.setVisibility(View.VISIBLE);
								if (category_id != null && !category_id.equals("")) {
									today_notingtext.setText("未找到特价信息");
								} else if (keyWord != null && !keyWord.equals("")) {
									today_notingtext.setText("未找到特价信息");
								} else {
									today_notingtext.setText("此超市今日未发布特价信息");

								}
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						if (cpd != null || cpd.isShowing()) {
							cpd.dismiss();
						}
					}

				}
				break;
			// tips is read before the error check, so any reply can set it. desc is required;
			// without it, parsing stops in the silent catch. griview and the dialog dismissal
			// still run after parsing, whatever the outcome.
			case 3:
				String response_s = (String) msg.obj;
				if (!Utils.isEmpty(response_s)) {
					try {
						gv_list = new ArrayList<TicketVO>();
						JSONObject response = new JSONObject(response_s);
						if (response.has("tips")) {
							tips = response.getString("tips");
							if(tips.equals("1")){
								tips_desc=response.getString("tips_desc");
							}
						}
						String desc = response.getString("desc");
						today_youhui.setText(desc);
						if (response.get("error").equals("0")) {
							id_task = response.getString("id_task");
							// id_task is also stored in preferences.
							sp.putVal("id_task",response.getString("id_task"));
							sp.commit();
							activity_type = response.getString("active_type");
							JSONArray array = response.getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								TicketVO ticket = new TicketVO();
								ticket.setId_uploads_log(obj.getString("id_uploads_log"));
								ticket.setSavepath(obj.getString("savepath"));
								ticket.setCreate_time(obj.getString("upload_time"));
								ticket.setStatus(obj.getString("status"));
								ticket.setReplace_status(obj.getString("replace_status"));
								// These fields end up with the values of the last list entry only.
								replace = obj.getString("replace_status");
								status_attend = obj.getString("status");

								id_up_log = obj.getString("id_uploads_log");
								path = obj.getString("savepath");
								erro_code = obj.getString("error_code");
								gv_list.add(ticket);
							}
						}
					} catch (JSONException e) {
					}
					griview();
					if (cpd != null && cpd.isShowing()) {
						cpd.dismiss();
					}
				}
				break;
			// pic and description are optional, but url and title are required; a missing one
			// throws and skips the share.
			case 4:
				// 分享
				String response_strsss = (String) msg.obj;
				if (!Utils.isEmpty(response_strsss)) {
					try {
						JSONObject responses = new JSONObject(response_strsss);
						if (responses.get("error").equals("0")) {
							JSONObject shareInfo = responses.getJSONObject("list");
							if(shareInfo.has("pic")){
								  	pic = shareInfo.getString("pic");
							}
							url = shareInfo.getString("url");
							title = shareInfo.getString("title");
							if(shareInfo.has("description")){
							desc = shareInfo.getString("description");
							}else{
								desc = "";
							}
							// The share runs on a background thread with share source "8" set
							// first; without the app installed, only a toast is shown.
							if (api.isWXAppInstalled()) {
								// 分享成功后WXEntryActivity看到"mystates"为true，把"addactivityvalue"提交给shareGame
								sp.putVal("addactivityvalue", new JSONObject().put("id_active", id_activity).toString());
								sp.putVal("mystates", true);
								sp.commit();
								new Thread() {
									public void run() {
										WXEntryActivity.shareSource = "8";
										AppTools.weixinShare(api, false, pic,
												title, url, desc, mContext);
									}
								}.start();
							} else {
								Toast.makeText(context, "您还未安装微信应用", Toast.LENGTH_SHORT)
										.show();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			case 8:
				String res_str = (String) msg.obj;
				searchlist = new ArrayList<SearchTypeVO>();
				if (!Utils.isEmpty(res_str)) {
					try {
						JSONObject response = new JSONObject(res_str);
						if (response.get("error").equals("0")) {
							JSONArray array = response.getJSONArray("showlist");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								SearchTypeVO st = new SearchTypeVO();
								st.setTypename(obj.getString("category_name"));
								st.setId_type(obj.getString("category_id"));
								searchlist.add(st);
							}
							// The adapter is built once; later replies swap its list in place and
							// refresh it.
							if (tsAdapter == null) {
								tsAdapter = new TodaySearchViewAdapter(
										mContext, searchlist, TodayFragment.this);
								today_search_type.setAdapter(tsAdapter);
							} else {
								tsAdapter.mLists = searchlist;
								tsAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						System.out.println(e);
					}
				}
				break;
			}
		}
	};
	/**
	 * Upload-log id of the last tapped slot, read by GetCameraUplod.
	 */
	String id_upload;
	/**
	 * From actives.coupon_type in the marketActive reply; passed to the camera screen.
	 */
	String coupon_type;
	/**
	 * From attendActive's id_task, also stored in preferences; GetCameraBitmap passes it on.
	 */
	String id_task;
	String status;
	/**
	 * "1" blocks slot taps and shows tips_desc instead; set from attendActive.
	 */
	String tips;
	String tips_desc;
	/**
	 * Required by OnClickListener. Clicks here go through the anonymous listeners and onTe
	 * instead.
	 */
	@Override
	public void onClick(View v) {
	}
}
