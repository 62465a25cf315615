/*
 * Shows a pull-to-refresh, paged list of activities loaded from the server, with an auto-rotating
 * ad carousel and search bar as list headers. init builds the headers and requests ads through
 * getSplah, while onResume, onRefresh and onLoadMore start a thread that enqueues the list request
 * in getJsonPost. Both Volley responses are posted to dataHandler. Message 1 parses the list and
 * either fills or appends to the adapter, message 2 builds the carousel in showAd, and message 3
 * advances the carousel every 8000 ms. The static page, pageCount and loding values are shared by
 * every instance and drive paging and the loading dialog.
 */
package com.example.supermarket.fragement;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.db.DBManager;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.ImagesAdapter;
import com.example.supermarket.adapter.TakePhotoAdapter;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.map.MarketGoodsDeatileActivity;
import com.example.supermarket.search.SearchBrankActivity;
import com.example.supermarket.setting.FavorActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CircleFlowIndicator;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.supermarket.util.ViewFlow;
import com.example.view.CustomEiteTextView;
import com.example.view.XListView;
import com.example.vo.AdVO;
import com.example.vo.BigAdVO;
import com.example.vo.CategoryVO;
import com.example.vo.TakePhotoInfoVO;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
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
 * 拍活动 页面
 */

public class ActivityFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener, TakePhotoAdapter.Listener {

	@ViewInject(id = R.id.takephoto_listview)
	private XListView listview;
	PopupWindow mPopupWindow;
	private TakePhotoAdapter adpater;
	/**
	 * Current page number, read when the list request's body is built and by the handler to choose
	 * between replacing and appending rows; addContentView and onRefresh reset it to 1, onLoadMore
	 * raises it and a failed request lowers it again.
	 */
	public  static  int page = 0;
	private ArrayList<TakePhotoInfoVO> list;
	private RelativeLayout rl;
	private int screenHeight;
	private RelativeLayout pop;

	private View view2;
	private ViewPager vp;
	private List ads = new ArrayList();
	/** 得到当前页面所有的详细 ****/
	private List<TakePhotoInfoVO> reurn_poiList;
	private List<CategoryVO> category;
	/**
	 * Last carousel position reported by onPageSelected, kept so the dot of the page being left
	 * can be switched off.
	 */
	private int currentpoint;
	private BigAdVO bigAdvo;
	/**
	 * Parsed ads, null until showAd gets a successful response; the pager listener and
	 * MyPageAdapter index it with position modulo its size.
	 */
	private List<AdVO> adList;
	private LinearLayout ll_show;
	private ImageView iv;
	TextView cananl;
	private CustomEiteTextView es;
	private RelativeLayout rl_show;
	LayoutInflater inflater;
	LayoutInflater inflaters;
	View views;
	private ImageButton sousuo;
	/** 查询动画 **/
	AnimationDrawable rocketAnimation;
	private View view_line;
	private  Gson gson = null;

	public static boolean isVisibile;
	
	/**
	 * Total page count from the last list response; load-more stays enabled only while page is
	 * below it.
	 */
	public static int pageCount = 0;


	/** 登录注册 **/
	SpUtil sp;

	List<TakePhotoInfoVO> brateTag;
	EditText gosearch;
	ImagesAdapter imagesAdapter;
	CircleFlowIndicator indicator;
	int[] loaction;
	int[] loactions;
	RelativeLayout.LayoutParams params;
	View popupWindow;
	Button search;
	String search_key;
	TextView spetical_login;
	View view;
	ViewFlow viewFlow;
	LinearLayout viewflow_show;

	@Override
	void addContentView() {
		today__add.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		today_layout.setVisibility(View.VISIBLE);
		shouw_title_line.setVisibility(View.VISIBLE);
		titleTx.setVisibility(View.VISIBLE);
		today_image.setFocusable(true);
		today_image.setVisibility(View.VISIBLE);
		today_image.setOnClickListener(this);
		titleTx.setText("拍活动");
		mContentView = mInflater.inflate(R.layout.activity_takephoto, null);
		contentLayout.addView(mContentView);
		// Fills the @ViewInject fields from the inflated layout, including eite_search and
		// title_search, so it has to run before their listeners are set below.
		FinalActivity.initInjectedView(this, mContentView);
		sp = new SpUtil(mContext);
		inflater = LayoutInflater.from(mContext);
		// inflater is created here and reused by init, so addContentView must run before findView.
		views = inflater.inflate(R.layout.takephoto_footer_view, null);
		title_search.setOnClickListener(this);
		eite_search.setOnClickListener(this);
		// Makes the first list request ask for page 1.
		page = 1;
	}

	/**
	 * Declared after the method but filled by initInjectedView in addContentView.
	 */
	@ViewInject(id = R.id.etie_Search)
	CustomEiteTextView eite_search;
	/**搜索布局**/
	@ViewInject(id = R.id.title_henad)
	RelativeLayout title_search;

	@Override
	void findView() {
		init();
	}

	public void init() {
		inflaters = LayoutInflater.from(mContext);
		take_what.setOnClickListener(this);
		// First list header: the ad pager, its dot row and a search bar, which showAd removes
		// again when the ad request reports an error.
		view2 = inflater.inflate(R.layout.ad_viewpage, null);
		view_line = view2.findViewById(R.id.v);
		RelativeLayout rl_title = (RelativeLayout) view2
				.findViewById(R.id.title_vp);
		rl_show = (RelativeLayout) view2.findViewById(R.id.rl_show);
		es = (CustomEiteTextView) view2.findViewById(R.id.edit_Search);
		/** 点击进入搜索页面 **/
		rl_title.setOnClickListener(this);
		es.setOnClickListener(this);
		vp = (ViewPager) view2.findViewById(R.id.ad_vp);
		ll_show = (LinearLayout) view2.findViewById(R.id.ll_show);
		listview.setOnItemClickListener(itemSelect);
		listview.addHeaderView(view2);

		// Second header, a one-pixel divider; the item click handler subtracts the header rows
		// from the clicked position.
		View view = new View(mContext);
		view.setBackgroundResource(R.color.color_d1);
		AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(params);
		listview.addHeaderView(view);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		// No rows until the first list response, which creates the adapter in dataHandler.
		listview.setAdapter(null);
		/** umeng **/
		PushAgent.getInstance(mContext).onAppStart();
		
		// Pager positions are large virtual indexes, so both are reduced modulo the ad count to
		// find the dot. Example: with 3 ads, moving from 300000 to 300001 disables dot 0 and
		// enables dot 1.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				ll_show.getChildAt(
						currentpoint % adList.size()).setEnabled(false);
				ll_show.getChildAt(
						arg0 % adList.size()).setEnabled(true);
				currentpoint = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// The ad request starts here, in parallel with the list request started by onResume.
		getSplah();
	}

	/*** 获取返利说明地址 **/
	private void getrebateAddress() {
		String url = Constant.ConValue.PATH + "getRebateExplain";
		final RequestQueue queue = MyVolley.getRequestQueue();
		final StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject json = new JSONObject(arg0);
							if (json.getString("error").equals("0")) {
								Intent intent = new Intent();
								intent.putExtra("url", json.getString("url"));
								intent.setClass(getActivity(),
										CollectCouponWebActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getActivity().startActivityForResult(intent, 0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				JSONObject jsondata = new JSONObject();
				Map<String, String> params = new HashMap<String, String>();
				try {
					jsondata.put("param", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		queue.add(stringRequest);
	}

	@Override
	void setListener() {
		today_image.setOnClickListener(this);
		take_search.setOnClickListener(this);
	}

	@Override
	void requestDate() {
		AppTools.getclick("5", mContext);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_vp:// 跳转到搜索页面
		case R.id.title_henad:
		case R.id.take_search:

			Intent searchIntent = new Intent(getActivity(), SearchBrankActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", list);
			searchIntent.putExtras(bundle);
			startActivity(searchIntent);
			break;
		case R.id.  etie_Search:
		case R.id. edit_Search:
			Intent eteIntent = new Intent(getActivity(), SearchBrankActivity.class);
			Bundle bundles = new Bundle();
			bundles.putSerializable("list", list);
			eteIntent.putExtras(bundles);
			startActivity(eteIntent);
			break;

		// Fetches the explanation URL first; the page opens only from that response.
		case R.id.take_what:// 调整什么是通拍
			getrebateAddress();
			break;
		// Switches the icon to the favourites image before opening FavorActivity.
		case R.id.take_colleact:// 点击收藏
			
			Drawable dr = mContext.getResources().getDrawable(R.drawable.paihuodong_shoucang);
			today_image.setImageDrawable(dr);
			Intent collectintent = new Intent(getActivity(), FavorActivity.class);
			startActivity(collectintent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		DBManager manager = DBManager.getDBManager(mContext);
		List<TakePhotoInfoVO> counts = manager.findBrandAll();

		if (counts.size() > 0) {
			Drawable dr = mContext.getResources().getDrawable(R.drawable.shoucanghdpi);
			today_image.setImageDrawable(dr);

		} else {
			Drawable dr = mContext.getResources().getDrawable(R.drawable.black_weishoucanghdpi);
			today_image.setImageDrawable(dr);
		}

		if (list == null) {
			if (loding == 1) {
				showloding();
			} else {
				new Thread(shopThread).start();
			}
		} else {
			// An existing list only redraws the adapter's current rows.
			if (adpater != null) {
				adpater.notifyDataSetChanged();
			}
		}

		// Page statistics, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("activityScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("activityScreen");
	}

	public void showloding() {
		// The dialog is closed by CustomProgressDialog.promiss, either in the handler's success
		// branch or in the request's error listener.
		CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true, null);
		new Thread(shopThread).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			list = (ArrayList<TakePhotoInfoVO>) data.getSerializableExtra("Mylist");
		}
	}
	
	/**
	 * The clicked position counts the header rows, so it is shifted to an adapter index. Example:
	 * with two headers, position 2 maps to index 0. Clicks on headers or the footer fall outside
	 * the range and are ignored.
	 */
	AdapterView.OnItemClickListener itemSelect = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			if ((adpater != null ) && (adpater.list.size() > 0)) {
				Intent noticeIntent = new Intent();
				int i;
				// 减去列表头部的数量
				if(listview.getHeaderViewsCount() < 3){
					i =arg2 - 2;
				}else{
					i = arg2 - 3;
				}
				if (i < 0 || i >= adpater.list.size())
					return;
				TakePhotoInfoVO vo = adpater.list.get(i);
				noticeIntent.putExtra("xiangqing", "1");
				noticeIntent.putExtra("flag", "attend");
				noticeIntent.putExtra("id_active", vo.getId_active());
				noticeIntent.putExtra("Mylist", adpater.list);
				// The chosen activity id is also saved to preferences as well as passed to
				// MarketGoodsDeatileActivity.
				sp.putVal("id_active", vo.getId_active());
				sp.commit();
				noticeIntent.setClass(getActivity(), MarketGoodsDeatileActivity.class);
				startActivityForResult(noticeIntent, 0);
			}
		}
	};

   
	/**
	 * The thread only enqueues a Volley request; the result arrives later through the listeners in
	 * getJsonPost.
	 */
	Runnable shopThread = new Runnable() {
		public void run() {
			getJsonPost();
		}
	};

	/**
	 * Runs on the thread that created the fragment, so view updates are made there. onLoad runs
	 * first for every message, which also stops the refresh and load-more indicators on each
	 * carousel tick.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String response_strs;
			
			onLoad();

			switch (msg.what) {
			case 1: {
				String response_str = (String) msg.obj;

				// An empty body skips parsing, the dialog dismissal and the loding flag.
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						// A fresh list is made even when "error" is not "0", so an error reply
						// shows as an empty page and turns load-more off.
						list = new ArrayList<TakePhotoInfoVO>();
						// 获取数据
						if (response.get("error").equals("0")) {
							JSONArray array = response.getJSONArray("list");
							System.out.println(array
									+ "ssssssssssssssssssssssssssssssssssssssssssssss");
							// Without "pagecount" the previous value is kept; a blank value sets
							// it to 0.
							if (response.has("pagecount")) {
								String pg = response.get("pagecount")
										.toString();
								if (!Utils.isEmpty(pg)) {
									pageCount = Integer.parseInt(pg);
								} else {
									pageCount = 0;
								}
							}
							// "fav_amount" and "amount" are optional, but the other keys are
							// required. A missing one throws a JSONException that jumps to the
							// catch and skips the adapter update.
							for (int i = 0; i < array.length(); i++) {
								JSONObject vobj = array.getJSONObject(i);
								TakePhotoInfoVO vo = new TakePhotoInfoVO();

								vo.setActive_name(vobj
										.getString("active_name"));
								vo.setId_active(vobj.getString("id_active"));
								vo.setPhoto(vobj.getString("logo"));
								if(vobj.has("fav_amount")){
									vo.setFav_amount(vobj.getString("fav_amount"));
								}
								
								if(vobj.has("amount")){
								vo.setAmount(vobj.getString("amount"));
								}
								vo.setRebate_amount(vobj
										.getString("rebate_amount"));
								vo.setRebate_type(vobj
										.getString("rebate_type"));
								list.add(vo);
							}
						}
						// The first response creates the adapter. Later page-1 responses replace
						// its rows, and other pages are appended to a copy. Example: 10 rows plus
						// a 10-row page 2 gives 20.
						if (adpater == null) {
							adpater = new TakePhotoAdapter(mContext, list,
									"activity", listview);
							listview.setAdapter(adpater);
							adpater.registerListener(ActivityFragment.this);
						} else {
							if (ActivityFragment.page == 1) {
								adpater.list = list;
							} else {
								ArrayList<TakePhotoInfoVO> plist = new ArrayList<TakePhotoInfoVO>(
										adpater.list);
								plist.addAll(list);
								adpater.list = plist;
							}
							adpater.notifyDataSetChanged();
						}
						// Example: page 3 with pageCount 3 turns load-more off; page 2 keeps it
						// on.
						if (list.size() > 0) {
							if (ActivityFragment.page < pageCount ) {
								listview.setPullLoadEnable(true);
							} else {
								onLoad();
								listview.setPullLoadEnable(false);
							}
						} else {
							onLoad();
							listview.setPullLoadEnable(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					CustomProgressDialog.promiss();
					// Marks that a load has completed, so a later reload from onResume shows the
					// progress dialog.
					loding = 1;
				}
			}
				break;
			case 2:
				// 广告图片
				response_strs = (String) msg.obj;
				showAd(response_strs);
				break;
			case 3:
				// Advances the carousel one page and posts the next tick. showAd removes pending
				// ticks before starting again, so only one chain runs.
				int count = vp.getCurrentItem();
				count++;
				vp.setCurrentItem(count);
				dataHandler.sendEmptyMessageDelayed(3, 8000);
				break;
			}
		}
	};

	public void getJsonPost() {
		String url = Constant.ConValue.PATH + "actives";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other queued "actives" request, so when refresh and
						// load-more overlap, the first response to arrive wins.
						MyVolley.getRequestQueue().cancelAll("actives");
						android.os.Message msg = new android.os.Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						CustomProgressDialog.promiss();
						// Undoes the increment from onLoadMore so the next attempt asks for the
						// same page; page 1 is never lowered.
						if (page > 1)
							page--;
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String currentpt = sp.getString("point");
				try {
					if (sp.getString("collectCityId") != null
							&& !sp.getString("collectCityId").equals("")) {
						jsondata.put("city", sp.getString("collectCityId"));
					} else {
						jsondata.put("city", "");
					}

					jsondata.put("point", currentpt);
					
					
					TelephonyManager tel = (TelephonyManager) getActivity()
							.getApplicationContext().getSystemService(
									Context.TELEPHONY_SERVICE);

					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						// A non-empty member id is sent encrypted with Des.encryptDES; otherwise
						// an empty string is sent.
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					} else {
						jsondata.put("id_member", "");
					}

					
					jsondata.put("page", page);
					// Sends the device id from TelephonyManager as "serialno"; any exception here
					// is caught and the fields put so far are still sent.
					jsondata.put("serialno", tel.getDeviceId());
					jsondata.put("keywords", "");
				} catch (Exception e) {
					e.printStackTrace();
				}

				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("actives");
		// 设置超时与重试策略
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Static, so it keeps its value across fragment instances and decides whether onResume shows
	 * the loading dialog.
	 */
	private static int loding = 0;

	/**
	 * Pull-to-refresh reloads page 1 and the ads together.
	 */
	public void onRefresh() {
		page = 1;
		new Thread(shopThread).start();
		getSplah();
	}

	public void onLoadMore() {
		// The page is raised before the request; the error listener lowers it again on failure.
		page++;
		new Thread(shopThread).start();
	}

	private void onLoad() {
		// Ends both indicators, because one method serves refresh and load-more, then stamps the
		// refresh time.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void showpop() {
		DBManager manager = DBManager.getDBManager(mContext);
		List<TakePhotoInfoVO> counts = manager.findBrandAll();
		if (counts.size() > 0) {
			Drawable dr = mContext.getResources().getDrawable(
					R.drawable.shoucanghdpi);

			setFlickerAnimation(today_image);
			today_image.setImageDrawable(dr);

		}else{
			Drawable dr = mContext.getResources().getDrawable(
					R.drawable.black_weishoucanghdpi);

			setFlickerAnimation(today_image);
			today_image.setImageDrawable(dr);
		}
	
		
	
	}
	
	private void setFlickerAnimation(ImageView iv_chat_head) {
		// Fades the icon from opaque to clear over 200 ms. At the same time it rotates a full turn
		// around a pivot at the parent's right edge and top, using accelerating timing.
		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());
		final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0.f);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(rotateAnimation);
		alphaAnimation.setDuration(200);
		iv_chat_head.startAnimation(animationSet);
		animationSet.setRepeatCount(4);
	}

	private void stopFlick(View view) {
		if (view != null) {
			view.clearAnimation();
		}
	}

	/**
	 * 广告轮播适配器
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// With more than one ad the count is effectively endless, so swiping wraps through the
			// ads by modulo; a single ad gives one fixed page.
			return adList.size() > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each position gets a new ImageView whose picture BitmapUtils loads from the ad's
			// image URL; the click maps the position back to an ad the same way.
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdVO ad = adList.get(position % adList.size());
					click(ad);

				}
			});
			BitmapUtils bu = new BitmapUtils(mContext);
			bu.display(
					iv,
					adList.get(position
							% adList.size()).getImg());
			container.addView(iv);
			return iv;
		}

		/**
		 * go_type "1" opens go_to_value as a web URL, and "2" opens the activity detail with
		 * go_to_value as the id. Any other non-null type hands go_to_value to
		 * MainActivity.changeTabMys. A null go_type does nothing.
		 */
		protected void click(AdVO ad) {
			if (ad.getGo_type() != null) {
				if (ad.getGo_type().equals("1")) {// 打开网页 ，传过去一个url
					Intent adintent = new Intent(mContext,
							CollectCouponWebActivity.class);
					adintent.putExtra("url", ad.getGo_to_value());
					mContext.startActivity(adintent);
				} else if (ad.getGo_type().equals("2")) {
					// 打开活动详细，这里传一个要活动的id给活动详情页面
					Intent mrket_intent = new Intent(
							mContext,
							MarketGoodsDeatileActivity.class);
					mrket_intent.putExtra("id_active", ad.getGo_to_value());
					mContext.startActivity(mrket_intent);
				} else {
					// 切换到对应的标签页
					if (ad.getGo_to_value() != null) {
						if (ad.getGo_to_value().equals("1")) {
							MainActivity.changeTabMys(ad.getGo_to_value());

						} else if (ad.getGo_to_value().equals("2")) {
							MainActivity.changeTabMys(ad.getGo_to_value());

						} else {
							MainActivity.changeTabMys(ad.getGo_to_value());
						}
					}
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added and returned as the key.
			container.removeView((View) object);
		}
	}

	/** 广告图片请求地址 **/
	public void getSplah() {
		// Requests ads of type "1" for the saved city and member. The response cancels other
		// "citys"-tagged requests and reaches the handler as message 2, while error responses do
		// nothing.
		String url = Constant.ConValue.PATH + "getAds/";
		StringRequest citysRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("citys");
						// Reuses a pooled message, which sendToTarget delivers to dataHandler.
						android.os.Message msg = dataHandler.obtainMessage();
						msg.obj = response;
						msg.what = 2;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					
					if (sp.getString("collectCityId") != null
							&& !sp.getString("collectCityId").equals("")) {
						jsondata.put("city", sp.getString("collectCityId"));
					} else {
						jsondata.put("city", "");
					}
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					} else {
						jsondata.put("id_member", "");
					}
					jsondata.put("id_ad_type", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}

				params.put("json", jsondata.toString());
				return params;
			}
		};
		citysRequest.setTag("citys");
		citysRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(citysRequest);
	}

	protected void showAd(String jsonData) {
		System.out.println(jsonData+"=========================================");
		// Ads are parsed into a new list and assigned only after every entry parses, so a bad
		// entry leaves the previous ads in place.
		List<AdVO> newList = new ArrayList<AdVO>();

		if (jsonData != null) {
			try {
				JSONObject response_json = new JSONObject(jsonData);
				if (response_json.get("error").equals("0")) {
					JSONArray array = response_json.getJSONArray("ads");
					for (int i = 0; i < array.length(); i++) {
						JSONObject vobj = array.getJSONObject(i);
						AdVO vo = new AdVO();

						vo.setImg(vobj.getString("img"));

						vo.setGo_type(vobj.getString("go_type"));
						vo.setGo_to_value(vobj.getString("go_to_value"));

						newList.add(vo);

					}
					adList = newList;
					System.out.println(adList.size() + "-----------------------------------------");
					// Stops the old auto-advance chain before the adapter is replaced.
					dataHandler.removeMessages(3);
					MyPageAdapter myPageAdapter = new MyPageAdapter();
					int count = myPageAdapter.getCount();
					vp.setAdapter(myPageAdapter);
					/** 1.判断之前是否有小圆点，有的话清空所有 **/
					if (ll_show.getChildCount() > 0) {
						ll_show.removeAllViews();
					}
					/** 2.添加小圆点 **/
					if (adList.size() > 1) {
						// Dots are drawn only for two or more ads. The first starts enabled, and
						// the rest start disabled with a 10-pixel gap.
						for (int i = 0; i < adList.size(); i++) {

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							iv = new ImageView(mContext);
							iv.setBackgroundResource(R.drawable.iv_select);
							if (i != 0) {
								iv.setEnabled(false);
								params.leftMargin = 10;
								iv.setLayoutParams(params);
							}
							ll_show.addView(iv);
							rl_show.setVisibility(View.VISIBLE);

						}
					}
					// 3.显示当前的位置
					if (count != 1) {
						// Starts far from zero so the user can also swipe backwards. The start
						// index is a multiple of the ad count, so it shows ad 0. Example: 4 ads
						// start at 400000.
						vp.setCurrentItem(100000 * adList.size());
					}

					dataHandler.sendEmptyMessageDelayed(3, 8000);

				} else {
					// An error reply removes the ad header and shows the title search bar instead.
					listview.removeHeaderView(view2);
					title_search.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}

	}

}
