/*
 * Runs a shake-to-spin prize wheel: on start it posts to getYaoYaoLeInfo, fills eight slot images
 * and the rule text, and sets the yao flag that allows a spin. A shake or a tap on the start
 * button shows a confirm dialog, and confirming posts to backYaoYaoLeResult, whose prize id drives
 * a background thread that steps the wheel frames through mHandler until it lands on that slot.
 * The landing id then picks one of three result dialogs, and their buttons re-arm the shake
 * listener, start another draw or request share data for a WeChat share. All network results are
 * passed as strings to dataHandler, keyed by what codes 2, 3 and 4, and the fields mess, images,
 * param and tips carry the last server reply between these steps.
 */
package com.example.supermarket.collect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.supermarket.wxapi.WXEntryActivity;
import com.example.view.CustomAlertDialog;
import com.example.view.CustomTextView;
import com.example.view.CustomclearsDialogs;
import com.example.view.CustomyaoyaochongzhiDialog;
import com.example.view.CustomyaoyaojinbiDialog;
import com.example.view.CustomyaoyaotipsDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转盘游戏
 */
public class WhelGameActivity extends Activity implements View.OnClickListener {		

	public static String sucess = null;
	
	/**
	 * Message code that the handlers field dispatches to runs(), with the prize id string carried
	 * in msg.obj.
	 */
	private final static int SENSOR_SHAKE = 10;
	/**
	 * 微信开放平台应用 ID
	 */
	public final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * 微信开放API接口
	 * 
	 */
	private IWXAPI api;
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	// 默认的分享平台为微信朋友圈
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
	private ShakeListener mShakeListener = null;

	private static final int THUMB_SIZE = 150;

	/**
	 * tv1 to tv8 receive the eight slot images from the info response in array order, tv_zhuan is
	 * the overlay that shows the spinning frames, and tv_statrt is the start button bound to
	 * R.id.yaoyao.
	 */
	private ImageView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv_statrt,
	tv_zhuan;
	private CustomTextView whel_rule;
	SpUtil sp;

	// 导航栏左边按钮
	ImageButton retbtn;

	/**
	 * Frame bitmaps decoded once in init(); wheelN is drawn when mHandler receives MESSAGE_N.
	 */
	Bitmap wheel1, wheel2, wheel3, wheel4, wheel5, wheel6, wheel7, wheel8;

	private AudioManager mAudioManager;

	private int music;
	Context mContext;
	private Sensor mSensor;
	// 震动服务
	private Vibrator vibrator;
	boolean IsLongPressed = false;
	RelativeLayout zhuanpan;

	private SoundPool soundPool;

	// 设置到达点计算
	int flag = 1;
	/**
	 * Frame counter shared by the spin thread, which increments it, and mHandler, which resets it
	 * to 0 on MESSAGE_STOP.
	 */
	int number = 8;
	private int count = 0;
	int zhuancount = 0;
	/**
	 * Gate for starting a spin: true after a successful info load or when any result dialog opens,
	 * false while the wheel turns or after a failed info load.
	 */
	boolean yao = false;
	/**
	 * Confirm text shown before each spin, taken from the info response.
	 */
	String id_coupon, tips;
	String pic;
	String title;
	String url;
	String desc;
	String description;
	String ver;
	String isShare;
	/**
	 * Whole JSON of the last successful result, sent back as "param" when the prize is shared.
	 */
	String param;
	/**
	 * Prize text of the last result, shown in the result dialogs.
	 */
	String mess;

	String logo, images;

	int width, height;
	Handler handler;
	private CustomTextView titles;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whel_game);
		mContext = this;
		PushAgent.getInstance(mContext).onAppStart();

		sp = new SpUtil(this);

		retbtn = (ImageButton) findViewById(R.id.retbtn);
		zhuanpan = (RelativeLayout) findViewById(R.id.zhuanpan);

		retbtn.setOnClickListener(goAction);

		// 设置分享内容
		// 微信分享
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		// 获取系统震动服务
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); // 震动
		// 第一个参数是同时可以播放的流的最大数量，第二个参数是流的类型，第三个参数是流的播放质量。
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// 第一个参数指定要加载的资源，通常放在res/raw中，若要加载的资源文件夹下不存在这样的一个资源，则返回0，
		//这个函数只能加载那些短的仅仅几秒的声音资源，太长则无法加载，
		music = soundPool.load(this, R.raw.shake_sound_male, 1);

		// 获取ShakeListener对象
		mShakeListener = new ShakeListener(this);

		api.registerApp(APP_ID);
		// 获取当前版本信息
		PackageManager pm = mContext.getPackageManager();
		// If the lookup fails, ver stays null, and org.json drops a key put with a null value, so
		// the requests then carry no "version" field.
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Views and bitmaps must exist before showloding() starts the request whose response fills
		// them.
		init();

		mShakeListener
		.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				// Shakes before the info load succeeds, or during a spin, only show a toast.
				if (yao) {
					setShark();
				} else {
					Toast.makeText(mContext, "请稍后再试...",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		showloding();
	}

	/**
	 * 摇一摇之后的震动
	 */
	private void setShark() {
		// Stopping the listener keeps repeated shakes from stacking dialogs during the 2000 ms
		// delay; exite() stops it again, so it stays off until a dialog button restarts it.
		mShakeListener.stop();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mShakeListener.start();
				// Checking isFinishing keeps a dialog from being shown on a window that is being
				// torn down.
				if(null!=WhelGameActivity.this && !WhelGameActivity.this.isFinishing()){
					exite(tips);
				}	

			}
		}, 2000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 每个Activity在onPause() 方法中调用MobclickAgent.onPause(mContext)方法
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("whelScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每个Activity在onResume()方法中调用MobclickAgent.onResume(mContext)方法
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("whelScreen");
	}

	/**
	 * 用户摇一摇所产生的震动效果
	 */
	public void startVibrato() {
		// The first value is the delay before the motor turns on, then on and off times alternate:
		// wait 500, buzz 200, wait 500, buzz 200, so about 1.4 s in all; -1 means the pattern does
		// not repeat.
		long[] pattern = { 500, 200, 500, 200 }; // 停止 开启 停止 开启
		vibrator.vibrate(pattern, -1);
		// Plays the loaded shake sound once at full left and right volume, priority 0, no loop,
		// normal rate.
		soundPool.play(music, 1, 1, 0, 0, 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops sensor callbacks and closes any loading dialog left open by this screen.
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		CustomProgressDialog.promiss();
	}

	public void showloding() {
		// The dialog stays up until dataHandler case 3 dismisses it after a non-empty info
		// response.
		CustomProgressDialog.show(mContext,
				Constant.ConValue.LONDING, true, null);
		new Thread(shopThread).start();
	}
	/**
	 * 初始化组件
	 */
	public void init() {
		tv1 = (ImageView) findViewById(R.id.tv1);
		tv2 = (ImageView) findViewById(R.id.tv2);
		tv3 = (ImageView) findViewById(R.id.tv3);
		tv4 = (ImageView) findViewById(R.id.tv4);
		tv5 = (ImageView) findViewById(R.id.tv5);
		tv6 = (ImageView) findViewById(R.id.tv6);
		tv7 = (ImageView) findViewById(R.id.tv7);
		tv8 = (ImageView) findViewById(R.id.tv8);

		whel_rule = (CustomTextView) findViewById(R.id.whel_rule);

		tv_zhuan = (ImageView) findViewById(R.id.tv_zhuan);
		tv_statrt = (ImageView) findViewById(R.id.yaoyao);
		tv_statrt.setOnClickListener(this);

		// 获取屏幕的宽度

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = this.getWindowManager().getDefaultDisplay().getWidth();
		height = this.getWindowManager().getDefaultDisplay().getHeight() + 90;
		wheel1 = readBitMap(mContext, R.drawable.tv_zhuan1);
		wheel2 = readBitMap(mContext, R.drawable.tv_zhuan2);
		wheel3 = readBitMap(mContext, R.drawable.tv_zhuan3);
		wheel4 = readBitMap(mContext, R.drawable.tv_zhuan4);
		wheel5 = readBitMap(mContext, R.drawable.tv_zhuan5);
		wheel6 = readBitMap(mContext, R.drawable.tv_zhuan6);
		wheel7 = readBitMap(mContext, R.drawable.tv_zhuan7);
		wheel8 = readBitMap(mContext, R.drawable.tv_zhuan8);



	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.coupon_web, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.yaoyao:
			// Taps while yao is false are ignored without feedback, unlike shakes.
			if(yao){
				if(null!=this && !isFinishing()) {
					exite(tips);
				}	

			}



			break;
		default:
			break;
		}
	}

	/**
	 * Bound to the main looper, since the Activity is built on the main thread; the SENSOR_SHAKE
	 * case hands the prize id to runs().
	 */
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				String ids = (String) msg.obj;
				runs(ids);
			default:
				break;
			}
		}
	};
	/**
	 * 转盘游戏处理机制
	 * 
	 * @param id
	 */
	public void runs(final String id) {
		// Clearing yao blocks new spins until a result dialog sets it again; number restarts at 1
		// so the first frame is wheel1.
		tv_zhuan.setVisibility(View.VISIBLE);
		yao = false;
		Random random = new Random();
		number = 1;
		
		Log.i("chz", number + "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass picks the frame for number % 8, with remainder 0 mapped to frame 8, so
				// frames cycle 1 to 8 and wrap.
				while (true) {
					Message message = new Message();
					switch (WhelGameActivity.this.number % 8) {
					case 1:
						message.what = MESSAGE_1;
						break;
					case 2:
						message.what = MESSAGE_2;
						break;
					case 3:
						message.what = MESSAGE_3;
						break;
					case 4:
						message.what = MESSAGE_4;
						break;
					case 5:
						message.what = MESSAGE_5;
						break;
					case 6:
						message.what = MESSAGE_6;
						break;
					case 7:
						message.what = MESSAGE_7;
						break;
					case 8:
					case 0:
						message.what = MESSAGE_8;
						break;
					}

					WhelGameActivity.this.number++;

					// After the step, the spin stops once number % 8 equals the prize id % 8
					// (remainder 0 for slot 8) and number is at least 16, so the wheel always turns
					// twice before landing. For id "3" it stops at number 19: frames 1 to 8, 1 to
					// 8, then 1, 2 and a final 3, about 1.9 s at 100 ms per frame.
					if (WhelGameActivity.this.number % 8 == Integer
							.parseInt(id) % 8) {
						if (WhelGameActivity.this.number >= 16) {
							// The current frame is overwritten with the prize id, so the last
							// frame shown is the prize slot; this works because each MESSAGE_N
							// equals N. id must parse as a decimal integer.
							message.what = Integer.parseInt(id);
							mHandler.sendMessage(message);

							// MESSAGE_STOP is sent after the final frame on the same looper, so
							// the wheel shows its landing slot before the result dialog opens; the
							// id travels in the bundle key "msg".
							message = new Message();
							message.what = MESSAGE_STOP;
							Bundle bundle = new Bundle();
							bundle.putInt("msg", Integer.parseInt(id));
							message.setData(bundle);
							mHandler.sendMessage(message);
							// Leaves the while loop, which ends the spin thread.
							break;

						} else {
							mHandler.sendMessage(message);
						}
					} else {
						mHandler.sendMessage(message);
					}
					// Every branch sleeps 100 ms, so each frame lasts the same time whatever the
					// value of number.
					if (WhelGameActivity.this.number < 16) {
						try {

							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else if (WhelGameActivity.this.number > 16
							&& WhelGameActivity.this.number < 17) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

	}


	/**
	 * Values match slot numbers 1 to 8 so a prize id can be used directly as a what code;
	 * MESSAGE_STOP uses 10 to stay clear of them.
	 */
	public static final int MESSAGE_1 = 1;
	public static final int MESSAGE_2 = 2;
	public static final int MESSAGE_3 = 3;
	public static final int MESSAGE_4 = 4;
	public static final int MESSAGE_5 = 5;
	public static final int MESSAGE_6 = 6;
	public static final int MESSAGE_7 = 7;
	public static final int MESSAGE_8 = 8;
	public static final int MESSAGE_STOP = 10;

	/**
	 * Runs on the main thread and is the only place the spin thread's frames touch tv_zhuan.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_1:
				tv_zhuan.setImageBitmap(wheel1);
				break;
			case MESSAGE_2:
				tv_zhuan.setImageBitmap(wheel2);
				break;
			case MESSAGE_3:
				tv_zhuan.setImageBitmap(wheel3);
				break;
			case MESSAGE_4:
				tv_zhuan.setImageBitmap(wheel4);
				break;
			case MESSAGE_5:
				tv_zhuan.setImageBitmap(wheel5);
				break;
			case MESSAGE_6:
				tv_zhuan.setImageBitmap(wheel6);
				break;
			case MESSAGE_7:
				tv_zhuan.setImageBitmap(wheel7);
				break;
			case MESSAGE_8:
				tv_zhuan.setImageBitmap(wheel8);
				break;
			// Picks the dialog by prize id: 1 and 5 open czdiloag, 7 opens tipsdiloag, and 2, 3,
			// 4, 6 and 8 open jinbidiloag, each given the last mess and images.
			case MESSAGE_STOP:
				number = 0;
				Bundle bundle = new Bundle();
				int i = msg.getData().getInt("msg");
				switch (i) {
				case 1:
					if(null!=WhelGameActivity.this && !isFinishing()){
						czdiloag(mess, images);
					}	

					break;
				case 2:
					if(null!=WhelGameActivity.this&& !isFinishing()){
						jinbidiloag(mess, images);
					}

					break;
				case 3:
					if(null!=WhelGameActivity.this && !isFinishing()){
						jinbidiloag(mess, images);
					}

					break;
				case 4:

					if(null!=WhelGameActivity.this && !isFinishing()){
						jinbidiloag(mess, images);
					}

					break;
				case 5:
					if(null!=WhelGameActivity.this && !isFinishing()){
						czdiloag(mess, images);
					}

					break;
				case 6:

					if(null!=WhelGameActivity.this && !isFinishing()){
						jinbidiloag(mess, images);
					}


					break;
				case 7:
					if(null!=WhelGameActivity.this && !isFinishing()){
						tipsdiloag(mess);
					}

					break;
				case 8:

					if(null!=WhelGameActivity.this &&!isFinishing()){
						jinbidiloag(mess, images);
					}

					break;
				}
			default:
				break;

			}
		}
	};

	/**
	 * 转盘结果根据id_coupon的ID展示效果
	 * 
	 * @param id
	 */
	public void getrun(final String id) {
		// Vibration and sound start together with the button animation, then the spin thread takes
		// over.
		startVibrato(); // 开始 震动
		// 设置动画
		Animation cycleAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.image_aninm);
		tv_statrt.startAnimation(cycleAnim);
		// 转盘游戏
		runs(id);
	}
	/**
	 * 游戏对话框
	 */
	public void exite(String mess) {
		// While the confirm is open, shakes are off; OK requests a draw and leaves the listener
		// stopped until a result dialog button, and Cancel restarts it at once.
		mShakeListener.stop();
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage(mess);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getbackYaoYaoLeResult();

			}
		});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mShakeListener.start();
			}
		});
		builder.create().show();
	}

	/**
	 * Only builds and enqueues the Volley request; Volley does the network work on its own threads
	 * and delivers the response on the main thread.
	 */
	Runnable shopThread = new Runnable() {
		public void run() {
			getData();
		}
	};
	/*
	 * 
	 * 摇一摇转盘游戏返回数据
	 */
	public void getData() {
		String url="";
		url = Constant.ConValue.PATH + "getYaoYaoLeInfo/";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Drops any other queued info request with the same tag, so one response is
				// handled.
				MyVolley.getRequestQueue().cancelAll("getYaoYaoLeInfo");
				Message msg = new Message();
				msg.obj = response;
				msg.what = 3;
				// what 3 routes to the info branch of dataHandler.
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
				// The server reads a single form field "json" holding a JSON object with version
				// and platform.
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("version", ver);
					jsondata.put("platform", "android");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("getYaoYaoLeInfo");
		// Timeout, retry count and backoff multiplier all come from Constant.ConValue and are
		// shared by every request here.
		postRequest
		.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}	
	/**
	 * 转盘游戏结束返回到具体的活动页面展示 摇一摇转盘为不同的消息推送
	 */

	public void getbackYaoYaoLeResult() {
		// Asks the server for the draw result; a success answer starts the spin through
		// dataHandler case 2.
		String url="";
		url = Constant.ConValue.PATH + "backYaoYaoLeResult/";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				MyVolley.getRequestQueue().cancelAll("backYaoYaoLeResult");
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
				JSONObject jsondata = new JSONObject();
				try {
					// The member id is sent only when one is stored and non-empty, and only after
					// passing through Des.encryptDES; any exception leaves the JSON without it.
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member", Des.encryptDES(sp
								.getString("id_member")));
					}
					jsondata.put("version", ver);
					jsondata.put("platform", "android");
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("backYaoYaoLeResult");
		postRequest
		.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);

	}
	/**
	 * 
	 * 摇一摇游戏结束返回信息对话框处理机制
	 * 
	 */

	public void tipsdiloag(String mess) {
		// Setting yao here allows the next shake even while this dialog is open.
		yao = true;
		CustomyaoyaotipsDialog.Builder builder = new CustomyaoyaotipsDialog.Builder(
				mContext);
		if (mess != null)
			builder.setMessage(mess);
		// Requests a new draw straight away, without the confirm dialog, and turns shaking back
		// on.
		builder.setPositiveButton("再来一次",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				getbackYaoYaoLeResult();
				mShakeListener.start();
			}
		});

		// The empty label leaves the negative button without text; it only closes the dialog and
		// restarts the listener.
		builder.setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				mShakeListener.start();
			}
		});
		builder.create().show();
	}

	/**
	 * 摇一摇游戏摇动到金币的结束执行结果返回信息
	 * 
	 * @param mess
	 * @param url
	 */
	public void jinbidiloag(String mess, String url) {
		// Same flow as tipsdiloag, but the dialog also receives the prize image address.
		yao = true;
		CustomyaoyaojinbiDialog.Builder builder = new CustomyaoyaojinbiDialog.Builder(
				mContext);
		if (mess != null)
			builder.setMessage(mess, url);
		builder.setPositiveButton("再来一次",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				getbackYaoYaoLeResult();
				mShakeListener.start();
			}
		});

		builder.setNegativeButton("",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				mShakeListener.start();
			}
		});
		builder.create().show();
	}
	/**
	 * 
	 * 游戏获得平台优惠券信息
	 * 
	 */
	public void czdiloag(String mess, String url) {
		// Unlike the other result dialogs, the positive button leaves the shake listener stopped
		// and starts the share request.
		yao = true;
		CustomyaoyaochongzhiDialog.Builder builder = new CustomyaoyaochongzhiDialog.Builder(
				mContext);
		if (mess != null)
			builder.setMessage(mess, url);
		builder.setPositiveButton("分享领奖",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// Sends the stored result JSON with tag "4"; its reply comes back as dataHandler
				// case 4.
				getGame(param, "4");
			}
		});

		builder.setNegativeButton("",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				mShakeListener.start();
			}
		});
		builder.create().show();
	}

	/**
	 * Codes: 2 is the draw result, 3 is the wheel info, 4 is the share data; each expects the raw
	 * response string in obj.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str;
			String id;

			switch (msg.what) {
			case 2:

				response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					System.out.println(response_str);
					try {
						JSONObject responses = new JSONObject(response_str);
						// "error" must be the JSON string "0"; a numeric 0 does not equal it and
						// takes the failure branch.
						if (responses.get("error").equals("0")) {
							// getString throws when any of id, prize, id_coupon, images or
							// is_share is missing; the catch below then just logs it, so no spin
							// starts.
							id = responses.getString("id");

							mess = responses.getString("prize");
							responses.getString("id_coupon");
							images = responses.getString("images");
							// Kept so the share request can return the whole result to the server.
							param = responses.toString();
							isShare = responses.getString("is_share");
							getrun(id);
							break;

						} else {
							// On a refused draw, the server's description is shown and the screen
							// closes when it is acknowledged.
							String desc = responses.getString("description");
							if(null!=WhelGameActivity.this && !isFinishing()){
								shows(desc, "1");
							}	
							break;
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}
				break;
			case 3:
				response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject responses = new JSONObject(response_str);
						// yao becomes true only on success; any other error value leaves the wheel
						// unusable for this visit.
						if (responses.get("error").equals("0")) {

							yao = true;

							String yaodesc = responses.getString("desc");
							if (yaodesc != null) {
								String rules = AppTools.htmlRemoveTag(yaodesc);
								whel_rule.setText(Html.fromHtml(rules));
							}

							tips = responses.getString("tips");
							// Slots are filled in array order, eight entries for tv1 to tv8; with
							// fewer entries the rest stay null.
							JSONArray showArray = responses.getJSONArray("images");
							String[] str = new String[8];
							for (int i = 0; i < showArray.length(); i++) {
								str[i] = showArray.getString(i);
							}

							String photo = str[0];
							String photo1 = str[1];
							String photo2 = str[2];
							String photo3 = str[3];
							String photo4 = str[4];
							String photo5 = str[5];
							String photo6 = str[6];
							String photo7 = str[7];

							MyImageLoader.instance().listLoaderImages(photo,
									tv1, 0);
							MyImageLoader.instance().listLoaderImages(photo1,
									tv2, 0);
							MyImageLoader.instance().listLoaderImages(photo2,
									tv3, 0);
							MyImageLoader.instance().listLoaderImages(photo3,
									tv4, 0);
							MyImageLoader.instance().listLoaderImages(photo4,
									tv5, 0);
							MyImageLoader.instance().listLoaderImages(photo5,
									tv6, 0);
							MyImageLoader.instance().listLoaderImages(photo6,
									tv7, 0);
							MyImageLoader.instance().listLoaderImages(photo7,
									tv8, 0);

						} else {
							yao = false;
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}
					// Reached after parsing, whether it succeeded or not, so the loading dialog
					// closes for any non-empty response.
					CustomProgressDialog.promiss();
				}
				break;

			case 4:
				String response_st = (String) msg.obj;
				System.out.println("啊啊" + response_st);
				if (!Utils.isEmpty(response_st)) {
					JSONObject shareInfo;
					try {
						JSONObject res = new JSONObject(response_st);
						// Share title, address and description are required; pic is optional and
						// keeps its old value when missing.
						if (res.get("error").equals("0")) {
							shareInfo = res.getJSONObject("list");
							// 有图片时才取图片地址
							if (shareInfo.has("pic")) {
								pic = shareInfo.getString("pic");
							}
							url = shareInfo.getString("url");
							title = shareInfo.getString("title");
							desc = shareInfo.getString("description");
							// Stores the server's "param" under shareGame and commits it before
							// the share starts.
							sp.putVal("shareGame", res.getString("param"));
							sp.commit();
							// The share runs on a new thread after shareSource is set to "1";
							// without WeChat installed only a toast is shown.
							if(api.isWXAppInstalled()){
								new Thread(){
									public void run() {
										WXEntryActivity.shareSource="1";
										AppTools.weixinShare(api, false, pic, title,
												url, desc, mContext);
									};
								}.start();

							}else{
								Toast.makeText(mContext, "您还未安装微信应用", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}}

			default:
				break;
			}
		}
	};

	/*
	 * 
	 * 摇一摇转盘优惠卷提示信息
	 */
	public void shows(String mess, String flag) {
		// Called with flag "1" for refused draws; the only button closes the dialog and finishes
		// the Activity.
		yao = true;
		CustomclearsDialogs.Builder builder = new CustomclearsDialogs.Builder(
				this);
		builder.setMessage(mess, flag);
		builder.setPositiveButton("我知道了",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 优惠券游戏转发获取
	 * 
	 */
	public void getGame(final String mess, final String tag) {

		String url="";
		// Share data endpoint; its reply is routed as what 4.
		url = Constant.ConValue.PATH + "/shareMarket";
		StringRequest postRequests = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MyVolley.getRequestQueue().cancelAll("tips");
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

					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					}
					// If param is still null, toString throws, the catch skips the put below, and
					// the request goes out with no "json" field.
					jsondata.put("param", mess.toString());
					jsondata.put("tag", tag);
					jsondata.put("platform", "android");

					params.put("json", jsondata.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		postRequests
		.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		// The tag "tips" lets onResponse cancel queued duplicates of this share request.
		postRequests.setTag("tips");
		MyVolley.getRequestQueue().add(postRequests);
	}

	/**
	 * 导航条返回
	 */
	// 以下为导航条返回按钮
	View.OnClickListener goAction = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			WhelGameActivity.this.finish();
		}
	};


	/** 以最省内存的方式读取本地资源的图片 */
	public static Bitmap readBitMap(Context context, int resId) {
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 400x400 frame takes
		// 320,000 bytes instead of 640,000, at the cost of alpha.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

}
