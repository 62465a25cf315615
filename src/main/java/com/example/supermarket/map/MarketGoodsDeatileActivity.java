/*
 * Shows one promotion and lets a logged-in member share it to WeChat or go photograph a receipt
 * for it. onCreate picks the matching TakePhotoInfoVO out of the list passed in the Intent, or,
 * when no list came and only an id did, posts to "actives" and builds info from the reply;
 * showInfo then copies info into the views. Both network calls go through post, which hands the
 * raw reply to dataHandler on the main thread with a what code (1 for the activity, 3 for share
 * data). The share reply fills pic, url, title and desc before shareWeixin reads them.
 */
package com.example.supermarket.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.search.CameraTitleActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.supermarket.wxapi.WXEntryActivity;
import com.example.view.CustomTextView;
import com.example.vo.SelectFriendsVO;
import com.example.vo.TakePhotoInfoVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情：从拍活动列表、搜索结果或广告打开("id_active"，列表在"Mylist"或"list")。
 * 可分享到微信(分享成功后WXEntryActivity按"addactivityvalue"上报)，也可去拍小票参加活动。
 * 返回时列表放在"Mylist"里交回
 */
public class MarketGoodsDeatileActivity extends Activity {
	/**
	 * FinalActivity.initInjectedView binds these fields in onCreate; the click attribute sends
	 * taps on this button, share and take_photo to onClick.
	 */
	@ViewInject(id = R.id.retbtn, click = "onClick")
	ImageButton back;
	@ViewInject(id = R.id.special__title)
	CustomTextView special__title;
	@ViewInject(id = R.id.goods_deatile)
	ImageView goodsLogo;
	@ViewInject(id = R.id.market_goodsname)
	CustomTextView goodsName;
	@ViewInject(id = R.id.market_rebate_money)
	CustomTextView market_rebate_money;
	@ViewInject(id = R.id.market_goods_statime)
	CustomTextView statrtTime;
	@ViewInject(id = R.id.market_super_datiles)
	CustomTextView market_super_datiles;
	@ViewInject(id = R.id.market_guize)
	CustomTextView market_guize;
	@ViewInject(id = R.id.market__addressname)
	CustomTextView market_addressname;
	@ViewInject(id = R.id.market_address)
	CustomTextView market_address;
	@ViewInject(id = R.id.market_phone)
	CustomTextView market_phone;
	@ViewInject(id = R.id.market_detilae_take, click = "onClick")
	Button share;
	@ViewInject(id = R.id.market_take_photo, click = "onClick")
	Button take_photo;

	/**
	 * Static so the Volley listeners and the share thread can reach a Context; it holds whichever
	 * instance was last created or resumed.
	 */
	public static Context mContext;
	String id_active;
	String xiangqing;
	String flags;
	/**
	 * The app's versionName, sent as "version" in the share report; it stays null if the package
	 * lookup fails.
	 */
	String ver;
	/**
	 * Returned unchanged through setResult, and forwarded to the receipt flow as "infolist".
	 */
	ArrayList<TakePhotoInfoVO> list;
	/**
	 * Set from list in onCreate or from the "actives" reply; it is null until one of those
	 * succeeds.
	 */
	TakePhotoInfoVO info;
	SpUtil sp;
	private IWXAPI api;
	public final String APP_ID = "YOUR_WECHAT_APP_ID";
	// 分享
	String pic = "";
	/**
	 * url, title and desc are filled by the what 3 reply just before shareWeixin reads them.
	 */
	String url;
	String title;
	String desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_deatile);
		// Must be set before SpUtil and the WeChat API are built from it.
		mContext = this;
		// Injection has to happen before showInfo touches any of the view fields.
		FinalActivity.initInjectedView(this);
		sp = new SpUtil(mContext);
		// The app id must be registered before shareWeixin can send a request through api.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		xiangqing = getIntent().getStringExtra("xiangqing");
		id_active = getIntent().getStringExtra("id_active");
		flags = getIntent().getStringExtra("flag");
		// "Mylist" wins over "list"; callers may use either key.
		list = (ArrayList<TakePhotoInfoVO>) getIntent().getSerializableExtra("Mylist");
		if (list == null) {
			list = (ArrayList<TakePhotoInfoVO>) getIntent().getSerializableExtra("list");
		}
		if (list != null) {
			for (TakePhotoInfoVO vo : list) {
				// If several entries share id_active, the last one wins; entries with a null id
				// are skipped.
				if (vo.getId_active() != null && vo.getId_active().equals(id_active)) {
					info = vo;
				}
			}
			// 列表原样交回给打开它的页面
			Intent data = new Intent();
			data.putExtra("Mylist", list);
			setResult(RESULT_OK, data);
		}
		// Details show at once only if the caller also passed "xiangqing" and an entry matched;
		// otherwise the layout defaults stay until something else fills them.
		if (xiangqing != null && info != null) {
			AppTools.getclick("11", mContext);
			showInfo();
		} else if (list == null && id_active != null) {
			getActive();// 从广告打开：按id向actives取这个活动
		}
	}

	private void showInfo() {
		special__title.setText("活动详情");
		// Each value goes through setText, so a null or empty field leaves the layout text in
		// place.
		setText(goodsName, info.getActive_name());
		setText(market_rebate_money, info.getRebate_amount());
		setText(market_super_datiles, info.getDescritipon());
		setText(market_guize, info.getRule());
		setText(market_addressname, info.getMarket_name());
		setText(market_address, info.getAddress());
		setText(market_phone, info.getTel());
		if (info.getDeadline() != null && !info.getDeadline().equals("")) {
			statrtTime.setText("截止日期:" + info.getDeadline());
		}
		if (info.getPhoto() != null && !info.getPhoto().equals("")) {
			MyImageLoader.instance().listLoaderImages(info.getPhoto(),
					goodsLogo, R.drawable.suermarket_logo_default);
		}
	}

	/**
	 * Skips null and "" so a missing field never blanks text already in the view.
	 */
	private void setText(CustomTextView view, String text) {
		if (text != null && !text.equals("")) {
			view.setText(text);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		// onPageStart here pairs with onPageEnd in onPause under the same page name.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("marketGoodsScreen");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("marketGoodsScreen");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:// 返回
			finish();
			break;
		case R.id.market_detilae_take:// 分享
			// Both actions need a stored, non-empty "id_member"; without one the tap only opens
			// LoginActivity.
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				getShare();
			} else {
				goLogin();
			}
			break;
		case R.id.market_take_photo:// 拍小票
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				GetCameraBitmap();
			} else {
				goLogin();
			}
			break;
		}
	}

	/**
	 * This screen stays open under LoginActivity, so going back returns here.
	 */
	private void goLogin() {
		Intent ins = new Intent();
		ins.putExtra("flag", "first");
		ins.setClass(MarketGoodsDeatileActivity.this, LoginActivity.class);
		startActivity(ins);
	}

	// 拍小票：CameraTitleActivity把这些值原样交给BrandTakeCameraActivity
	private void GetCameraBitmap() {
		Intent intent = new Intent();
		intent.setClass(MarketGoodsDeatileActivity.this, CameraTitleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("takephoto", "1");
		bundle.putString("id_active", id_active);
		bundle.putString("id_task", "");
		bundle.putString("flag", flags);
		if (info != null) {
			bundle.putString("superoractivity", info.getStore_type());
			bundle.putString("id_market", info.getId_market());
			bundle.putString("active_type", info.getActivity_type());
			// active_type and type both carry the activity type.
			bundle.putString("type", info.getActivity_type());
			bundle.putString("coupon_type", info.getCoupon_type());
			bundle.putString("address", info.getAddress());
			bundle.putString("market_name", info.getMarket_name());
			bundle.putString("tel", info.getTel());
			bundle.putString("location", info.getLocation());
			bundle.putString("reate_mount", info.getRebate_amount());
		}
		bundle.putSerializable("list", new ArrayList<SelectFriendsVO>());
		bundle.putSerializable("infolist", list);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 只有活动id时(广告)，按id向actives取这个活动
	public void getActive() {
		try {
			JSONObject jsondata = new JSONObject();
			jsondata.put("id_active", id_active);
			jsondata.put("platform", "android");
			post("actives", jsondata, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the DES-encrypted member id, the activity id nested under "param" (left out when
	 * id_active is empty) and tag "2"; the reply comes back as what 3. Any exception, including
	 * one from encryption, is only printed and nothing is shared.
	 */
	public void getShare() {
		try {
			JSONObject jsondata = new JSONObject();
			JSONObject jsona = new JSONObject();
			if (id_active != null && !id_active.equals("")) {
				jsona.put("id", id_active);
			}
			jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
			jsondata.put("param", jsona);
			jsondata.put("tag", "2");
			jsondata.put("platform", "android");
			post("shareMarket", jsondata, 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 把jsondata提交给接口api，回复交给dataHandler的what
	private void post(String api, final JSONObject jsondata, final int what) {
		StringRequest postRequest = new StringRequest(Request.Method.POST, Constant.ConValue.PATH + api,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = what;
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
				// Runs when Volley builds the body, reading the final jsondata captured above.
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// Timeout, retry count and backoff multiplier all come from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Created on the main thread, so replies are handled there and may touch views directly; what
	 * codes other than 1 and 3 are ignored.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 活动信息
				try {
					// Only the first entry is used; an empty array leaves info as it was and shows
					// nothing.
					JSONArray array = new JSONObject((String) msg.obj).getJSONArray("list");
					if (array.length() > 0) {
						JSONObject vobj = array.getJSONObject(0);
						info = new TakePhotoInfoVO();
						// getString makes id_active, active_name, logo, rebate_amount and
						// rebate_type required; a missing one throws and showInfo is skipped.
						info.setId_active(vobj.getString("id_active"));
						info.setActive_name(vobj.getString("active_name"));
						info.setPhoto(vobj.getString("logo"));
						info.setRebate_amount(vobj.getString("rebate_amount"));
						info.setRebate_type(vobj.getString("rebate_type"));
						// optString returns "" when absent, which setText and showInfo treat as
						// nothing to show.
						info.setDescritipon(vobj.optString("description"));
						info.setDeadline(vobj.optString("deadline"));
						showInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:// 分享信息
				String response_strs = (String) msg.obj;
				if (!Utils.isEmpty(response_strs)) {
					try {
						JSONObject responses = new JSONObject(response_strs);
						// Success only when "error" equals the string "0"; otherwise the server's
						// "description" is toasted and nothing is shared.
						if (responses.get("error").equals("0")) {
							JSONObject shareInfo = responses.getJSONObject("list");
							if (shareInfo.has("pic")) {
								pic = shareInfo.getString("pic");
							}
							// url and title are required; desc falls back to "", while pic keeps
							// its previous value when absent.
							url = shareInfo.getString("url");
							title = shareInfo.getString("title");
							if (shareInfo.has("description")) {
								desc = shareInfo.getString("description");
							} else {
								desc = "";
							}
							shareWeixin();
						} else {
							Toast.makeText(mContext, responses.getString("description"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	// 分享到微信；成功后WXEntryActivity看到"mystates"为true，把"addactivityvalue"提交给shareGame
	private void shareWeixin() {
		if (api.isWXAppInstalled()) {
			try {
				JSONObject value = new JSONObject();
				value.put("id_member", Des.encryptDES(sp.getString("id_member")));
				value.put("id_active", id_active);
				value.put("platform", "android");
				value.put("version", ver);
				sp.putVal("addactivityvalue", value.toString());
				sp.putVal("mystates", true);
				sp.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			WXEntryActivity.shareSource = "8";
			// A separate thread because weixinShare may download the thumbnail over the network;
			// false sends to a chat rather than Moments.
			new Thread() {
				public void run() {
					AppTools.weixinShare(api, false, pic, title, url, desc, mContext);
				}
			}.start();
		} else {
			Toast.makeText(mContext, "您还未安装微信应用", Toast.LENGTH_SHORT).show();
		}
	}
}
