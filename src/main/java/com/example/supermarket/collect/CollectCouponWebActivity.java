package com.example.supermarket.collect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.setting.UserInfoActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.supermarket.wxapi.WXEntryActivity;
import com.example.view.CustomTextView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 优惠券下载页面
 *
 */
public class CollectCouponWebActivity extends Activity implements View.OnClickListener{

	private ProgressBar webprogressBar;		// 进度条
	/**
	 * Holds the first chrome client, so the replacement installed in onPageFinished can forward
	 * progress and alert callbacks to it.
	 */
	private WebChromeClient chromeClient;
	/**
	 * Static, so it refers to the most recently created instance; the toasts in Volley error
	 * listeners and in dataHandler use it.
	 */
	public static Context mContext;			// 上下文
	/**
	 * Static so goAction, onKeyDown and goback can reach it; it holds the WebView of the latest
	 * instance.
	 */
	public static WebView webview;
	public static String sucess = null;
	/**
	 * Page address from the "url" extra. When it is null nothing is loaded, and onPageFinished
	 * shows the share button only in that case.
	 */
	private String urls;
	/**
	 * Fallback title from the "name" extra, shown when a fetched page has no title element.
	 */
	private String extitle;
	Button resplay;
	ImageView showImage;                    /* 网页加载失败会显示的iamgeview */
	
	SpUtil sp;
	boolean state;		

	/**是否阻止载入网络图片*/
	boolean blockLoadingNetworkImage = false;

	/** 加载失败标志 */
	boolean loadflag = true;

	private CustomTextView titles;			// 标题栏文字
		
	private static final int THUMB_SIZE = 150;
	ImageButton retbtn;
	private IWXAPI api;
	public final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Platform used by directShare.
	 */
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
	boolean flag = false;

	/** 关闭按钮，返回上一页后显示 */
	private CustomTextView coupon_close;		

	/** 界面传过来的类型 */
	String select;


	private UMSocialService mController = null;

	String code;		
	String id_coupon;
	String loginname;
	String couponid;
	String name;		
	String pic;		
	String logo;

	ImageButton coupon_share;

	int statues;		

	/**
	 * Share fields written by dataHandler from the server reply and read by openShare, the WeChat
	 * share threads and directShare.
	 */
	String desc;		
	String url;
	String title;
	String description;

	/**返回*/
	private View.OnClickListener goAction = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// goback runs before goBack while the history still points at the current page, so it
			// reads the entry that goBack is about to show.
			if (webview.canGoBack())
			{
				goback();
				webview.goBack();
			}
			else
			{
				// At the first page of the history, the back button closes the screen.
				finish();
			}
		}
	};	

	/**关闭*/
	private View.OnClickListener goFinsh = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			finish();							
		}
	};

	/**分享*/
	private View.OnClickListener shareAction = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// Stores the coupon id under "id_log" before the share request is sent; commit
			// persists it.
			sp.putVal("id_log", couponid);
			sp.commit();
			// The controller must exist before the reply arrives, because case 1 of dataHandler
			// ends in openShare, which needs it.
			mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			getShare();

		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)								
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_web);
		mContext = this;
		webprogressBar = (ProgressBar) findViewById(R.id.title_bar);	

		titles = (CustomTextView)findViewById(R.id.textView1);
		coupon_close = (CustomTextView)findViewById(R.id.copon_close);
		coupon_close.setOnClickListener(goFinsh);

		PushAgent.getInstance(mContext).onAppStart();
		sp = new SpUtil(this);	


		retbtn = (ImageButton)findViewById(R.id.coupon_backMain);
		coupon_share = (ImageButton)findViewById(R.id.coupon_share);

		retbtn.setOnClickListener(goAction);
		coupon_share.setOnClickListener(shareAction);

		select = getIntent().getStringExtra("select");						


		/**微信分享 初始化*/
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		urls = getIntent().getStringExtra("url");						
		extitle = getIntent().getStringExtra("name");
		// Registers the app id with the WeChat API before any share can use api.
		api.registerApp(APP_ID);	

		// Read once at creation. The login dialog finishes this activity, so a new instance picks
		// up a name saved after logging in.
		loginname =sp.getString("APP_LOGIN_USER_NAME");



		webview = (WebView) findViewById(R.id.coupon_webview);
		WebSettings webSettings = webview.getSettings();
		// Zoom is turned off; the wide viewport plus overview mode fits the page to the screen
		// width.
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); 
		//设置WebView属性，能够执行Javascript脚本
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Lets page scripts open windows without a user gesture.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);	


		// 加载失败显示的控件
		resplay = (Button) findViewById(R.id.resplay);
		resplay.setOnClickListener(this);
		showImage = (ImageView) findViewById(R.id.imageView1);
		// Network images are blocked for the first load. The chrome client lifts the block at its
		// first progress update below 100, and the flag makes that happen once.
		webview.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage = true;

		logo = getIntent().getStringExtra("logo");
		couponid = getIntent().getStringExtra("id");



		webview.setWebViewClient(new WebViewClient()
		{	
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {


				//加载失败显示的控件
				resplay.setVisibility(View.VISIBLE);
				showImage.setVisibility(View.VISIBLE);
				// The flag is cleared because onPageFinished still runs after an error; with it
				// false, that callback leaves the retry button and the error image visible.
				loadflag = false;

			}
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// Each finished page installs a new chrome client. It forwards progress and alerts
				// to chromeClient and also copies the page title into the title bar. Before the
				// first page finishes only chromeClient is set, so the title comes from the
				// background fetch.
				webview.setWebChromeClient(new WebChromeClient()				
				{		
					@Override
					public void onProgressChanged(WebView view, int progress)
					{
						chromeClient.onProgressChanged(view, progress);
					}
					@Override
					public boolean onJsAlert(WebView view, String url, String message, JsResult result)
					{
						return chromeClient.onJsAlert(view, url, message, result);
					}
					@Override								
					public void onReceivedTitle(WebView view, String title)						
					{								
						super.onReceivedTitle(view, title);
						titles.setText(title);		
					}				
					@Override
					public void onReceivedIcon(WebView view, Bitmap icon)				
					{	
						super.onReceivedIcon(view, icon);	
					}			
				});			

				if (loadflag)
				{
					resplay.setVisibility(View.GONE);
					// After a successful load, the share button is hidden when a url extra was
					// given and shown otherwise.
					if (urls != null)
					{
						coupon_share.setVisibility(View.GONE);
					}
					else
					{
						coupon_share.setVisibility(View.VISIBLE);
					}

					showImage.setVisibility(View.GONE);
				}

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{	

				if (url.indexOf("smt")!= -1)
				{
					//1.获取smt:// 后面的字符串 "pickup"
					String[] protoal = url.split("://");

					if(protoal[0].equals("smt"))
					{

						//分享小游戏
						if (protoal[1].trim().contains("shareGame"))
						{
							// For example, "shareGame?param=abc" splits into "shareGame?" and
							// "abc"; the value is passed on still URL-encoded, with tag "4" and
							// the stored cityId.
							String[] message = protoal[1].split("param=");
							if (message.length > 1 && message[1].length() > 0)
							{
								// With the controller cleared, the fall-through from case 2 into
								// case 3 of dataHandler ends in an openShare that shows no panel,
								// so only the WeChat share happens.
								mController = null;
								getShareGame(message[1], "4", new SpUtil(mContext).getString("cityId"));
								new SpUtil(mContext).putVal("shareGame", message[1]);
							}
						}
						//邀请朋友
						else if (protoal[1].trim().contains("inviteFriend"))
						{
							String[] message = protoal[1].split("param=");
							// The controller is created here, so the case 3 reply for this request
							// can open the share panel.
							mController = UMServiceFactory.getUMSocialService("com.umeng.share");
							if (message.length > 1 && message[1].length() > 0)
							{
								try
								{
									new SpUtil(mContext).putVal("inviteFriend", message[1]);
									// The raw value is stored first; the decoded text, for example
									// "a%2Cb" becoming "a,b", is what gets stored as "member" and
									// sent with tag "3".
									String mess = URLDecoder.decode(message[1],"UTF-8");
									sp.putVal("co_name", name);
									sp.putVal("member", mess);
									sp.commit();
									getShareFriend(mess, "3");
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}

						//领取
						else if  (protoal[1].trim().equals("pickup"))
						{	
							if (loginname !=null && !loginname.equals(""))
							{
								// 转义后作为 JS 字符串参数传入
								String escapedName = loginname.replace("\\", "\\\\").replace("'", "\\'");
								view.loadUrl("javascript:btnsub('" + escapedName  +"')");
							}

							else
							{
								// With no stored login name, the user is asked to log in instead
								// of claiming the coupon.
								showdialg();
							}

						}

						else if  (protoal[1].trim().equals("success"))
						{											
							// The page reports a completed purchase; the screen closes after the
							// toast.
							Toast.makeText(CollectCouponWebActivity.this, "购买成功,快去商家使用吧!", Toast.LENGTH_SHORT).show();
							finish();
						}
						//验证失败 
						else if  (protoal[1].trim().startsWith("false"))
						{

							// The text after "message=" is decoded. If it contains 完善, a dialog
							// offers to open UserInfoActivity; otherwise the text is shown as a
							// toast. Without "message=" nothing is shown.
							String[] message = protoal[1].split("message=");

							if (message.length>1)
							{
								try
								{
									String mess = URLDecoder.decode(message[1],"UTF-8");
									if (mess.indexOf("完善") !=-1)
									{
										Dialog alertDialog = new AlertDialog.Builder(CollectCouponWebActivity.this).setTitle(mess)	
										.setPositiveButton("立即完善", new DialogInterface.OnClickListener() {												
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// 完善信息操作
												Intent in = new Intent(CollectCouponWebActivity.this,UserInfoActivity.class);
												startActivity(in);

											}
										}).create();

										alertDialog.show();

									}
									else 
									{
										Toast.makeText(CollectCouponWebActivity.this, mess, Toast.LENGTH_SHORT).show();
									}

								}
								catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								}								
							}

						}

						else if (protoal[1].trim().startsWith("calltel"))
						{
							// The number after "phone=" is decoded and then re-encoded with
							// Uri.encode, so characters such as # or spaces stay inside the tel:
							// URI. ACTION_DIAL only opens the dialer with the number filled in.
							String[] message = protoal[1].split("phone=");

							try
							{
								if (message.length>1)
								{
									String mess = URLDecoder.decode(message[1],"UTF-8");

									Intent phoneIntent = new Intent(Intent.ACTION_DIAL, 
											Uri.parse("tel:" + Uri.encode(mess)));
									startActivity(phoneIntent);
								}
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
						}

						else
						{
							// Other smt actions are loaded into the WebView unchanged.
							view.loadUrl(url);
						}

					}
				}
				else 
				{
					// Loading here and returning true keeps every ordinary link inside this
					// WebView.
					view.loadUrl(url);
				}
				return true;
			}
		});


		/**支持javascript */		
		webview.setWebChromeClient(chromeClient = new WebChromeClient()
		{	
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar hides. The image unblock branch comes before re-showing the bar,
				// so the first update below 100 only unblocks images, and a later one shows the
				// bar again if a previous load hid it.
				if (progress == 100) {
					webprogressBar.setVisibility(View.GONE);
				} else if (blockLoadingNetworkImage) {
					webview.getSettings().setBlockNetworkImage(false);
					blockLoadingNetworkImage = false;
				} else if (webprogressBar.getVisibility() == View.GONE) {
					webprogressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result)
			{
				// A native dialog replaces the JS alert. It cannot be cancelled, so OK is the only
				// way out; OK calls confirm, which lets the page script continue. Returning true
				// tells the WebView the alert was handled.
				new AlertDialog.Builder(CollectCouponWebActivity.this)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						result.confirm();
					}
				}).setCancelable(false).create().show();
				return true;
			}

		});


		if (urls != null)
		{

			webview.loadUrl(urls);				
		}



		// Fetches the page a second time with a POST and a 10 s timeout, then posts the text of
		// the first title element to the title bar, or the "name" extra if there is none. This
		// fetch and onReceivedTitle both write the title, and whichever runs last wins.
		new Thread()
		{	
			@Override
			public void run()
			{
				try
				{
					Document doc = Jsoup.connect(urls).timeout(10000).post();				
					Document htmldoc = Jsoup.parse(doc.toString());		
					Element element = htmldoc.select("title").first();
					if (element == null)
					{
						runOnUiThread(new Runnable()
						{			
							@Override
							public void run()
							{
								titles.setText(extitle);
							}
						});

					}
					else 
					{
						final String title = element.text();
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								titles.setText(title);
							}
						});
					}

				} 
				catch (IOException | IllegalArgumentException e)
				{
					e.printStackTrace();
				}

			}
		}.start();

	}



	@Override

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.coupon_web, menu);

		return true;
	}



	/**登录未设置*/

	public void showdialg()
	{

		Dialog alertDialog = new AlertDialog.Builder(this).
				setTitle("您还没有登录！请登录!").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


						Intent in = new Intent(CollectCouponWebActivity.this,LoginActivity.class);
						startActivity(in);
						CollectCouponWebActivity.this.finish();

					}
				}).
				setNegativeButton("取消", new DialogInterface.OnClickListener()
				{			
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();			
		alertDialog.show();

	}




	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{		
		case  R.id.resplay:
			// The flag is set again before reload so the next onPageFinished can hide the error
			// views; if the reload fails, onReceivedError clears the flag first.
			loadflag = true;
			webview.reload();
			break;
		default:
			break;
		}
	}	



	/**
	 * Routes replies by msg.what: 1 from getShare, 2 from getShareGame, 3 from getShareFriend, 4
	 * from getGame. Empty replies are ignored, and a reply without "error" or "list" throws
	 * JSONException, which is logged.
	 */
	Handler dataHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
			{
				String response_strs = (String) msg.obj;
				System.out.println(response_strs);
				if (!Utils.isEmpty(response_strs))
				{
					try
					{
						JSONObject responses = new JSONObject(response_strs);
						// "error" must be the string "0"; a numeric 0 would be parsed as an
						// Integer and would not match.
						if (responses.get("error").equals("0"))
						{

							JSONObject shareInfo = responses.getJSONObject("list");
							// pic is only overwritten when present, so a previous reply's picture
							// can be reused. Here a missing description becomes "", while cases 2
							// to 4 throw JSONException on it and skip the share.
							if (shareInfo.has("pic"))
								 pic = shareInfo.getString("pic");
							url = shareInfo.getString("url");
							title = shareInfo.getString("title");	
							if (shareInfo.has("description"))
								desc = shareInfo.getString("description");
							else
								desc = "";

							openShare( pic,title,url,desc);

						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			break;
			case 2:
			{
				String response_str = (String) msg.obj;

				if (!Utils.isEmpty(response_str))
				{
					try
					{
						JSONObject responses = new JSONObject(response_str);
						if (responses.get("error").equals("0"))
						{

							JSONObject shareInfo = responses.getJSONObject("list");
							if (shareInfo.has("pic"))
								 pic = shareInfo.getString("pic");
							url = shareInfo.getString("url");
							title = shareInfo.getString("title");	
							desc = shareInfo.getString("description");

							// The WeChat share runs on a background thread after setting the
							// static WXEntryActivity.shareSource to "1"; if WeChat is not
							// installed, a toast is shown instead.
							if (api.isWXAppInstalled())
							{
								new Thread()
								{
									@Override
									public void run()
									{
										WXEntryActivity.shareSource = "1";

										AppTools.weixinShare(api, false, pic, title, url,desc,mContext );
									}
								}.start();
							}

							else 
							{
								Toast.makeText(mContext, "您还未安装微信应用", Toast.LENGTH_SHORT).show();
							}

						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			// 不 break，继续执行 case 3
			case 3:
			{
				// Reached directly for getShareFriend replies or after case 2; msg.obj is the same
				// reply, so it is parsed again and the shared fields are rewritten before
				// openShare.
				String response_strss = (String) msg.obj;

				if (!Utils.isEmpty(response_strss))
				{
					try
					{
						JSONObject responses = new JSONObject(response_strss);
						if (responses.get("error").equals("0"))
						{

							JSONObject shareInfo = responses.getJSONObject("list");
							if (shareInfo.has("pic"))
								 pic = shareInfo.getString("pic");
							url = shareInfo.getString("url");
							title = shareInfo.getString("title");	
							desc = shareInfo.getString("description");

							openShare( pic,title,url,desc);


						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			break;

			case 4:
			{
				String response_st = (String) msg.obj;

				if (!Utils.isEmpty(response_st))
				{

					try
					{
						JSONObject res = new JSONObject(response_st);
						if (res.get("error").equals("0"))
						{

							JSONObject shareInfo = res.getJSONObject("list");
							if (shareInfo.has("pic"))
								 pic = shareInfo.getString("pic");
							url = shareInfo.getString("url");
							title = shareInfo.getString("title");	
							desc = shareInfo.getString("description");
							if (api.isWXAppInstalled())
							{
								new Thread()
								{
									@Override
									public void run()
									{
										WXEntryActivity.shareSource = "1";

										AppTools.weixinShare(api, false, pic, title, url,desc,mContext );
									}
								}.start();
							}

							else 
							{
								Toast.makeText(mContext, "您还未安装微信应用", Toast.LENGTH_SHORT).show();
							}
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			break;

			default:
				break;
			}
		}
	};


	/**
	 * 获取分享参数
	 */
	public void getShare() {

		String url=Constant.ConValue.PATH+"/shareMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response){

				Message msg = new Message();
				msg.obj = response;
				msg.what = 1;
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
					// 上传json数据
					JSONObject jsondata = new JSONObject();
					JSONObject jsona = new JSONObject();
					// With no coupon id, "param" is sent as an empty object.
					if (couponid !=null)
					{
						jsona.put("id", couponid);
					}		
					jsondata.put("param",jsona);					
					jsondata.put("tag","6");
					
					jsondata.put("platform", "android");


					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,Constant.ConValue. ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);


	}


	/**
	 * 获取好友分享小游戏参数
	 */
	public void getShareGame(final String mess, final String tag,final String city) {

		String url=Constant.ConValue.PATH+"/shareMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response){

				Message msg = new Message();
				msg.obj = response;
				msg.what = 2;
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
					// 上传json数据
					JSONObject jsondata = new JSONObject();

					if (sp.getString("id_member")!=null && !sp.getString("id_member").equals(""))
					{
						jsondata.put("id_member",Des.encryptDES(sp.getString("id_member")));
					}


					jsondata.put("param",mess.toString());
					jsondata.put("tag",tag);
					jsondata.put("city", city);
					System.out.println(jsondata.toString());
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};


		MyVolley.getRequestQueue().add(postRequest);


	}

	/**
	 * 邀请朋友
	 */
	public void getShareFriend(final String mess, final String tag) {

		String url=Constant.ConValue.PATH+"/shareMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response){

				Message msg = new Message();
				msg.obj = response;
				msg.what = 3;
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
					// 上传json数据
					JSONObject jsondata = new JSONObject();

					if (sp.getString("id_member")!=null && !sp.getString("id_member").equals(""))
					{
						jsondata.put("id_member",Des.encryptDES(sp.getString("id_member")));
					}


					jsondata.put("param",mess.toString());
					jsondata.put("tag", tag);
					jsondata.put("platform", "android");
					System.out.println(jsondata.toString());
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		RequestQueue r = Volley.newRequestQueue(mContext);
		r.add(postRequest);


	}

	/**
	 * 获取游戏分享参数
	 */
	public void getGame(final String mess, final String tag ) {

		String url=Constant.ConValue.PATH+"/shareMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response){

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
					// 上传json数据
					JSONObject jsondata = new JSONObject();
					JSONObject jsona = new JSONObject();

					if (sp.getString("id_member")!=null && !sp.getString("id_member").equals(""))
					{
						jsondata.put("id_member",Des.encryptDES(sp.getString("id_member")));
					}

					jsondata.put("param",mess.toString());
					jsondata.put("tag", tag);
					jsondata.put("platform", "android");
					System.out.println(jsondata.toString());
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,Constant.ConValue. ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);


	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys other than back keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// As in goAction, the previous page's title is fetched before goBack changes the current
		// index.
		goback();

		// 复写返回按钮监听，判断webview当前页面是否为跟页面
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack())
		{
			webview.goBack();
		}
		else
		{
			finish();
		}
		return true;
	}



	/**
	 * When the history has a previous entry (current index at least 1), shows the close button and
	 * fetches that entry's title in the background with a 5 s timeout; at index 0 it does nothing.
	 * For example, at index 2 it reads item 1, the page that goBack will display.
	 */
	private void goback()
	{
		WebBackForwardList mWebBackForwardList = webview
				.copyBackForwardList();

		if ((mWebBackForwardList.getCurrentIndex() - 1) >= 0)
		{
			coupon_close.setVisibility(View.VISIBLE);
			WebHistoryItem mwWebHistoryItem = mWebBackForwardList
					.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1);
			// A local copy that shadows the field, so the thread reads the history entry and not
			// the page that opened this screen.
			final String urls = mwWebHistoryItem.getUrl();

			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Document doc;
						doc = Jsoup.connect(urls).timeout(5000).post();
						Document htmldoc = Jsoup.parse(doc.toString());
						Element element = htmldoc.select("title").first();
						if (element == null)
						{
							
							runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									titles.setText(extitle);
								}
							});
						}
						else
						{
							final String title = element.text();
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									titles.setText(title);
								}
							});
						}

					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}

			}.start();

		}
	}


	/**
	 * 调用分享
	 */
	public void openShare(String pic,String title,String url,String desc) {

		if (mController != null) {
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA);


			/* 将所需要分享的内容直接添加进ShareContent对象中*/
			AppTools.sharePlatform(this,mController,pic,title,url,desc);

			/* 显示分享面板*/
			mController.openShare(this, false);

		}

	}



	private void shareMult() { // 分享到腾讯微博，微信，微信朋友圈
		if (mController != null) {
			SHARE_MEDIA[] platforms = { SHARE_MEDIA.TENCENT,
					SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
			// Posts to all three platforms at once and shows the combined status as a toast when
			// done.
			mController.postShareMulti(this,
					new SocializeListeners.MulStatusListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onComplete(MultiStatus multiStatus, int st,
						SocializeEntity entity) {
					String showText = "分享结果：" + multiStatus.toString();
					Toast.makeText(
							mContext, 
							showText, 
							Toast.LENGTH_SHORT).show();

				}
			}, platforms);

		}

	}

	/**
	 * 直接分享，不调用分享面板
	 */
	private void directShare() {
		if (mController != null) {
			mController.directShare(this, mPlatform, new SocializeListeners.SnsPostListener() {
				@Override
				public void onStart() {

					// The share content is built in onStart from the current share fields, so it
					// reflects the latest dataHandler reply.
					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setShareContent(desc);
					circleMedia.setTitle(title);
					final UMImage urlImage = new UMImage(mContext, pic);

					circleMedia.setShareMedia(urlImage);
					circleMedia.setTargetUrl(url);
					mController.setShareMedia(circleMedia);


				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {

					String showText = "分享成功----------";
					// Only code 200 counts as success; any other code is shown in the failure
					// toast.
					if (eCode != 200) {
						showText = "分享失败 [" + eCode + "]";
					}
					Toast.makeText(mContext, showText, Toast.LENGTH_SHORT)
					.show();
					System.out.println("directShare+++++++++++++++++++++++++++++++++++++");

				}
			});
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session and page tracking for "collectScreen" are paired with the calls in
		// onResume.
		MobclickAgent.onPause(this);       
		MobclickAgent.onPageEnd("collectScreen"); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("collectScreen"); //统计页面
	}


	/**
	 * 配置分享平台
	 */
	private void configPlatforms() {
		if (mController != null) {


			// 添加新浪SSO授权
			mController.getConfig().setSsoHandler(new SinaSsoHandler());

		}
	}

}
