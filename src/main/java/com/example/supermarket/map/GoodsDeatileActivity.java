/*
 * Shows the detail screen for one discounted product, built entirely from intent extras, and lets
 * the user enlarge its image, share it, or open a photo-taking screen. onCreate reads the extras
 * and stores id_active through SpUtil. It fills the views only when the "xiangqing" extra is
 * present, and in that mode it hides the photo button. Sharing is a chain of calls: onClick checks
 * for a stored member id, getShare posts to the server with Volley, dataHandler parses the reply
 * as message 3, and openShare configures the Umeng platforms before postShare shows
 * CustomShareBoard. With no member id, both the share and photo actions open LoginActivity
 * instead, with flag "first".
 */
package com.example.supermarket.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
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
import com.example.supermarket.ImageShower;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.search.CameraTitleActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.CustomShareBoard;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomTextView;
import com.example.vo.ProduceVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDeatileActivity extends Activity {
	@ViewInject(id = R.id.retbtn,click="onClick")
	ImageButton back;
	@ViewInject(id = R.id.market_goods_goshop,click="onClick")
	ImageButton pai;
	@ViewInject(id = R.id.shangpin)
	RelativeLayout shangpin;
	@ViewInject(id = R.id.times)
	CustomTextView superName;
	//超市详情
	@ViewInject(id = R.id.market_names_goods)
	CustomTextView market_names_goods;
	@ViewInject(id = R.id.market_goods_rebate)
	CustomTextView goodsPrice;
	@ViewInject(id = R.id.goods_deatile)
	ImageView goodsLogo;
	@ViewInject(id = R.id.market_goods_oldrebate)
	CustomTextView market_goods_oldrebate;
	//超市简介
	@ViewInject(id = R.id.market_rebate)
	RelativeLayout market_rebate;
	@ViewInject(id = R.id.market_rebate_money)
	CustomTextView market_rebate_money;
	@ViewInject(id = R.id.market_goodsname)
	CustomTextView goodsName;
	@ViewInject(id = R.id.market_storename)
	CustomTextView market_storename;
	
	RelativeLayout market_shop;
	/**
	 * Not injected; onCreate looks it up by id instead.
	 */
	View shop_view_line;
	@ViewInject(id = R.id.market_guize)
	CustomTextView market_guize;
	@ViewInject(id = R.id.shop_line)
	View shop_line;
	
	@ViewInject(id = R.id.market_super_datiles)
	CustomTextView market_super_datiles;
	
	@ViewInject(id = R.id.special__title)
	CustomTextView special__title;
	@ViewInject(id = R.id.market_goods_statime)
	CustomTextView statrtTime;
	
	private TextView goodsRawPrice;
	private LinearLayout goodsRaw;
	@ViewInject(click = "onClick", id = R.id.market_detilae_take)
	ImageButton today;
	@ViewInject(id = R.id.bottom_an)
	LinearLayout bottom_an;
	
	 String marketid;
	 String id_active;
	 String goodsid;
	 String logo;
	 String times;
	 String price;
	 String v_times;
	 String goods_name;
	 String share_type;
	 String ver;
	 
	 String active_type;
	 String id_task;
	 String coupon_type;
	 String flags;
	 String unit;
	 Context mContext;
	 /**
	  * When non-null, the photo button only toasts this text and goes no further, even for a
	  * logged-in user.
	  */
	 String tips_desc=null;
	 String rule;
	 String xiangqing;
	 SpUtil sp;
	 CustomProgressDialog cpd;
	 String descriptions;
	 private IWXAPI api;
//	分享
	 ProduceVO produce;
	 String url;
	 String desc;
	 String title;
	 String pic;
		
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_goodsshop_deatile);
			mContext = this;
			// Must follow setContentView, because injection finds the ids in the layout that call
			// inflated.
			FinalActivity.initInjectedView(this);
			xiangqing=getIntent().getStringExtra("xiangqing");
			id_active = getIntent().getStringExtra("id_active");
			active_type=getIntent().getStringExtra("active_ty");
			marketid = getIntent().getStringExtra("id_market");
			coupon_type=getIntent().getStringExtra("coupon_type");
			flags=getIntent().getStringExtra("flag");
			unit=getIntent().getStringExtra("unit");
			shop_view_line=findViewById(R.id.shop_view_line);
			// Can run this early because mController is a field initializer, which runs when the
			// activity is constructed, before onCreate.
			configPlatforms();
			sp =new SpUtil(mContext);
			PushAgent mPushAgent = PushAgent.getInstance(mContext);
			mPushAgent.onAppStart();
			PackageManager pm = mContext.getPackageManager();
			// If the package lookup fails, ver stays null.
			try {
				PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0); 
				ver=pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			sp.putVal("id_active", id_active);
			sp.commit();
			// Detail mode; without the "xiangqing" extra none of the texts, images or prices below
			// are set, and the views keep their layout defaults.
			if(xiangqing!=null){
				AppTools.getclick("11", mContext);
				special__title.setText("商品详情");
				// share_type "2" is passed later to CustomShareBoard in postShare; outside detail
				// mode it stays null.
				share_type="2";
				sp.putVal("share_type", "2");
				sp.commit();
				superName.setText("特       价:");
				market_guize.setText("详情以店内海报为主");
				pai.setVisibility(View.GONE);
				
				goodsid = getIntent().getStringExtra("goodsId");
				logo = getIntent().getStringExtra("photo");
				goods_name=getIntent().getStringExtra("active_name");
				if (goods_name!=null) {
					goodsName.setText(goods_name);
				}
				// An empty or missing logo skips loading entirely; otherwise
				// R.drawable.activitygoods is passed to the loader with the URL.
				if (logo!=null&&!logo.equals("")) {
					MyImageLoader.instance().listLoaderImages(logo, goodsLogo, R.drawable.activitygoods);
				}
				
				price=getIntent().getStringExtra("reate_mount");
				if (price!=null) {
					goodsPrice.setText(price+unit);
				}
				String old_price= getIntent().getStringExtra("old_price");
				// For old_price "9.9" the view shows "原价9.9" drawn with a line through it.
				if(old_price!=null&&!old_price.equals("")){
					market_goods_oldrebate.setVisibility(View.VISIBLE);
					market_goods_oldrebate.setText("原价"+old_price);
					market_goods_oldrebate.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
				}
				 // Reads the "v_times" extra into times, not into the v_times field.
				 times=getIntent().getStringExtra("v_times");
				if(times!=null){
					statrtTime.setText("活动时间:"+times);
				}
			}
		}
	 @Override
		protected void onResume() {
			super.onResume();
			// Paired with onPause so that Umeng records a start and end for the "goodsScreen" page
			// on each visit.
			MobclickAgent.onResume(this);
			MobclickAgent.onPageStart("goodsScreen");
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
			MobclickAgent.onPageEnd("goodsScreen");
		}
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.retbtn:// 返回
				finish();
				break;
			case R.id.market_detilae_take://分享
				// A user counts as logged in only when the stored id_member is non-null and
				// non-empty; the photo case below uses the same test.
				if (sp.getString("id_member") != null
						&& !sp.getString("id_member").equals("")) {
					getShare();
				} else {
					Intent ins = new Intent();
					ins.putExtra("flag", "first");
					ins.setClass(GoodsDeatileActivity.this, LoginActivity.class);
					startActivity(ins);
				}
				break;
			// Opens the full-size image viewer with logo as its "url" extra; nothing happens when
			// logo is empty.
			case R.id.goods_deatile:
				if(logo!=null&&!logo.equals("")){
					Intent intent = new Intent();
					intent.putExtra("url", logo);
					intent.setClass(this, ImageShower.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}
			break;
			case R.id.market_goods_goshop://帮品详情中去拍照提交
				// The tips_desc check comes before the login check, so a user who is not logged in
				// also sees only the toast.
				if(tips_desc!=null){
					Toast.makeText(mContext, tips_desc, Toast.LENGTH_SHORT).show();
					break;
				}else if (sp.getString("id_member") != null
						&& !sp.getString("id_member").equals("")) {
						GetCameraBitmap();
						break;
				}else{
					Intent ins = new Intent();
					ins.putExtra("flag", "first");
					ins.setClass(GoodsDeatileActivity.this, LoginActivity.class);
					startActivity(ins);
					break;
				}	
			}
		}
	 //帮品详情拍照
		private void GetCameraBitmap() {
			// Hands CameraTitleActivity the context it needs: takephoto and superoractivity are
			// both "1", id_task is empty, and active_type is sent under both "active_type" and
			// "type". coupon_type is added only when it is non-empty.
			Intent intent = new Intent();
			intent.setClass(GoodsDeatileActivity.this,
					CameraTitleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("takephoto", "1");
			String store_type = "1";
			bundle.putString("superoractivity", store_type);
			bundle.putString("id_market", marketid);
			bundle.putString("id_active", id_active);
			bundle.putString("id_task", "");
			bundle.putString("flag", flags);
			bundle.putString("active_type", active_type);
			bundle.putString("type",active_type);
			if(coupon_type!=null&&!coupon_type.equals("")){
				bundle.putString("coupon_type", coupon_type);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
		public void getShare(){
			// Sends a POST to the shareMarket endpoint; the reply goes to dataHandler, and a
			// network failure only shows a toast.
			String url=Constant.ConValue.PATH + "shareMarket";
			StringRequest postRequest = new StringRequest(Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// what=3 is the only code dataHandler acts on, so this value must
							// match its case.
							Message msg = new Message();
							msg.obj = response;
							msg.what =3;
							dataHandler.sendMessage(msg);

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(GoodsDeatileActivity.this.mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
						}
					}) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					try {
						JSONObject jsondata = new JSONObject();
						JSONObject jsona =new JSONObject();
						if(id_active!=null&&!id_active.equals("")){
							jsona.put("id", id_active);
						}
						if(sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")){
							jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
						}
						jsondata.put("param",jsona);
						jsondata.put("tag","2");
						jsondata.put("platform", "android");
						params.put("json", jsondata.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return params;
				}
			};
			// Timeout and retry settings come from Constant.ConValue.
			postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
					Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
			MyVolley.getRequestQueue().add(postRequest);
		}
		/**
		 * Created on the activity's thread with no explicit Looper, so handleMessage runs there
		 * and may show the share UI.
		 */
		Handler dataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3://分享信息
					String response_strs =(String)msg.obj;
					if(!Utils.isEmpty(response_strs)){
						JSONObject responses;
						JSONObject shareInfo;
						try {
							responses = new JSONObject(response_strs);
							// get returns the raw JSON value, so only the string "0" passes; a
							// numeric 0 is an Integer and does not equal "0".
							if (responses.get("error").equals("0")) {
								shareInfo = responses.getJSONObject("list");
								// pic and description are optional, and a missing description
								// becomes "". url and title are required: if either is missing,
								// getString throws, the catch prints it, and no share board
								// appears. For example,
								// {"error":"0","list":{"url":"u","title":"T"}} leads to
								// openShare(pic, "T", "u", "") with pic unchanged from before.
								if (shareInfo.has("pic")) {
									pic = shareInfo.getString("pic");
								}
								url = shareInfo.getString("url");
								title = shareInfo.getString("title");
								if(shareInfo.has("description")){
									desc = shareInfo.getString("description");
								}else{
									desc ="";
								}
								openShare(pic, title, url, desc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}			
			}
		};  
//		分享
		 private void postShare() {
				// Shows the board at the bottom of the window's decor view, passing the member id,
				// share_type and id_active for the board to use.
				CustomShareBoard shareBoard=new CustomShareBoard(this, mController,sp.getString("id_member"),share_type,id_active);
				shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			}
		 private ProgressDialog progressDialog;
		 /**
		  * One Umeng service for the descriptor "com.umeng.share", shared by configPlatforms,
		  * openShare, postShare and onActivityResult.
		  */
		 private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");;
		 private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
		public void openShare(String pics,String title1,String weburls,String descr) {
				// Sets the platforms offered and their order, then hands the content to
				// AppTools.sharePlatform before the board is shown.
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
				AppTools.sharePlatform(this, mController,pics, title1, weburls, descr);
				postShare();
		}
		public final String APP_ID = "YOUR_WECHAT_APP_ID";
		 private void configPlatforms() {
				mController.getConfig().setSsoHandler(new SinaSsoHandler());  
			}
		 
			//新浪分享
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Passes the result to the SSO handler registered for this request code; for
				// unrelated request codes the lookup returns null and nothing is passed on.
				super.onActivityResult(requestCode, resultCode, data);
				/**使用SSO授权必须添加如下代码 */
				UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
				if(ssoHandler != null){
					ssoHandler.authorizeCallBack(requestCode, resultCode, data);
				}
			}	
	
}
