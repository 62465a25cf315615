/*
 * Settings screen that routes each tapped row to a login check, a dialog or another activity
 * through one onClick dispatcher. Rows are bound by annotation injection, and login state is read
 * from the SpUtil key "id_member", where null or empty means logged out. Logging out overwrites
 * the stored login keys. Clearing the cache empties webviews held by other activities and deletes
 * files under configured paths. Network replies from getPhone go through dataHandler on the main
 * thread.
 */
package com.example.supermarket.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.example.supermarket.AmentCodeActivity;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.collect.CouponGameWebActivity;
import com.example.supermarket.util.Utils;
import com.example.view.BadgeView;
import com.example.view.CustomAlertDialog;
import com.example.view.CustomclearsDialogs;
import com.example.view.GuidPopupWindow;
import com.example.view.PhoneCustomAlertDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {

	/**
	 * The click attribute names the method the injection library calls for these views. The fields
	 * stay null until initInjectedView runs in onCreate.
	 */
	@ViewInject(id = R.id.retbtn, click = "onClick")
	ImageButton back;
	@ViewInject(id = R.id.setting_amend, click = "onClick")
	LinearLayout setting_amend;
	@ViewInject(id = R.id.goregist, click = "onClick")
	Button exitLogin;
	/**
	 * Not annotated: it is looked up by hand in onCreate and given its own listener, which opens
	 * the same guide popup as the setting_newpeple branch of onClick.
	 */
	LinearLayout setting_guid;

	@ViewInject(id = R.id.setting_clear, click = "onClick")
	LinearLayout setting_clear;
	@ViewInject(id = R.id.setting_phone, click = "onClick")
	LinearLayout setting_phone;
	@ViewInject(id = R.id.setting_aboutus, click = "onClick")
	LinearLayout setting_aboutus;
	@ViewInject(id = R.id.setting_guser, click = "onClick")
	LinearLayout setting_guser;
	@ViewInject(id = R.id.setting_weixin, click = "onClick")
	LinearLayout setting_weinxin;
	@ViewInject(id = R.id.setting_version, click = "onClick")
	LinearLayout setting_version;
	@ViewInject(id = R.id.setting_middle_phone, click = "onClick")
	TextView phone;
	Context mContext;
	SpUtil sp;
	View frends_number;
	private static BadgeView badge1;
	private static BadgeView badge2;
	private static BadgeView badge3;
	private static BadgeView badge4;
	GuidPopupWindow guidPop;
	LayoutInflater factory;
	private ProgressDialog progressDialog;

	private IWXAPI api;
	public static boolean showBage = true;
	private static final int THUMB_SIZE = 150;
	private String phone_number;
	SuperMarketApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysetting);
		// Shows "v" plus the installed versionName. If the package lookup throws, the label keeps
		// its layout text.
		final TextView versionname = (TextView) findViewById(R.id.version);
		application = (SuperMarketApplication) getApplication();
		String pName = "com.example.supermarket";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(pName,
					PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			versionname.setText("v" + versionName);
		} catch (PackageManager.NameNotFoundException e) {

		}

		setting_guid = (LinearLayout) findViewById(R.id.setting_newpeple);

		// Must run after setContentView so the annotated views can be found. onResume relies on
		// exitLogin being set by this call.
		FinalActivity.initInjectedView(this);
		mContext = this;
		PushAgent.getInstance(mContext).onAppStart();

		// 新手指引
		setting_guid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				guidPop = new GuidPopupWindow(SettingActivity.this);
				guidPop.showAtLocation(findViewById(R.id.pops),
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		PushAgent.getInstance(mContext).onAppStart();

		sp = new SpUtil(mContext);
		// APP_ID is an instance field whose initializer runs during construction, before onCreate,
		// so it is already set here even though it is declared further down.
		api = WXAPIFactory.createWXAPI(SettingActivity.this, APP_ID);
		api.registerApp(APP_ID);

	}

	public final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from LoginActivity shows the logout button. Null
		// and empty count alike because clearSPData writes "" rather than removing the key.
		if (sp.getString("id_member") == null
				|| sp.getString("id_member").equals("")) {
			exitLogin.setVisibility(View.GONE);
		} else {
			exitLogin.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Single handler for every injected view. The login-gated rows open LoginActivity when
	 * "id_member" is null or empty, and otherwise open their own screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:// 返回
			finish();
			break;
		case R.id.goregist:// 退出登录
			// isFinishing() keeps a dialog from being shown on an activity that is being torn
			// down.
			if (SettingActivity.this != null && !SettingActivity.this.isFinishing()) {
				exite();
			}
			break;
		case R.id.setting_guser:// 我的信息
			if (sp.getString("id_member") == null
					|| sp.getString("id_member").equals("")) {
				Intent ins = new Intent();
				ins.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(ins);
			} else {
				Intent intentss = new Intent();
				intentss.setClass(SettingActivity.this, UserInfoActivity.class);
				startActivityForResult(intentss, 0);
			}
			break;
		case R.id.setting_amend:// 修改密码
			if (sp.getString("id_member") == null
					|| sp.getString("id_member").equals("")) {
				Intent ins = new Intent();
				ins.setClass(SettingActivity.this, LoginActivity.class);
				startActivity(ins);
			} else {
				Intent intents = new Intent();
				intents.setClass(SettingActivity.this, AmentCodeActivity.class);
				intents.putExtra("code", "amend");
				startActivity(intents);
			}

			break;
		case R.id.setting_clear:// 清除缓存
			if (SettingActivity.this != null && !SettingActivity.this.isFinishing()) {
				dialog();
			}
			break;
		case R.id.setting_weixin:// 微信关注
			Intent ins = new Intent();
			ins.setClass(SettingActivity.this, WeixinActivity.class);
			startActivity(ins);
			break;
		case R.id.setting_newpeple:
			guidPop = new GuidPopupWindow(SettingActivity.this);
			guidPop.showAtLocation(findViewById(R.id.pops), Gravity.TOP
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.setting_phone:// 客服电话
			goPhone();
			break;
		// setUpdateOnlyWifi(false) comes before update() so the check may use mobile data. Status
		// 0 shows the update dialog, 1 to 3 show a toast, and any other status does nothing.
		case R.id.setting_version:// 版本更新
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(mContext);
			UmengUpdateAgent.setUpdateAutoPopup(true);// 自动弹出更新提示
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * 拨打电话
	 */
	private void goPhone() {
		PhoneCustomAlertDialog.Builder dialog = new PhoneCustomAlertDialog.Builder(
				mContext);
		dialog.setMessage(phone.getText().toString().trim());
		dialog.setPositiveButton("拨号", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String str = phone.getText().toString().trim();
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + str));
				startActivity(phoneIntent);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	/**
	 * 清除登录信息
	 */
	private void clearSPData() {
		sp.putVal("APP_LOGIN_USER_NAME", "");// 用户名
		sp.putVal("APP_LOGIN_USER_PASSWORD", "");// 用户密码
		sp.putVal("APP_ID_MEMBER_INFO", "");// 会员信息
		sp.putVal("name", "");// 用户名
		sp.putVal("sex", "");// 性别
		sp.putVal("phone", "");// 电话
		sp.putVal("age", "");// 年龄
		sp.putVal("address", "");// 地址
		sp.putVal("headPath", "");// 头像路径
		sp.putVal("head", "");// 头像
		sp.putVal("id_member", "");
		// 清空sp中userinfo中的信息
		sp.commit();
	}

	/**
	 * Deletes only the direct children. File.delete fails on a non-empty directory, so subfolders
	 * that still hold files survive. A null, missing, unlistable or non-directory argument does nothing.
	 */
	private static void deleteFilesByDirectory(File directory) {
		File[] items = directory != null && directory.exists() && directory.isDirectory() ? directory.listFiles() : null;
		if (items != null) {
			for (File item : items) {
				item.delete();
			}
		}
	}

	/**
	 * Runs getPhone on a new thread. Volley does its network work off the caller's thread in any
	 * case.
	 */
	Runnable phoneThread = new Runnable() {

		@Override
		public void run() {
			getPhone();
		}
	};
	RequestQueue requestQueue;

	/**
	 * Builds a new RequestQueue on each call and POSTs one form field, "json", carrying loginname
	 * and phone. A reply goes to dataHandler as what = 1, and a failure shows a toast.
	 */
	public void getPhone() {
		requestQueue = Volley.newRequestQueue(mContext);
		String url = Constant.ConValue.PATH + "/memberValidate/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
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
					jsondata.put("loginname", sp
							.getString("APP_LOGIN_USER_NAME"));
					jsondata.put("phone", phone_number);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout, retry count and backoff come from the shared constants used by the other
		// requests.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);
	}

	/**
	 * Clears session cookies, deletes the two webview databases and recursively removes the two
	 * webview cache folders, but only if they exist.
	 */
	public void clearWebViewCache() {

		CookieManager cm = CookieManager.getInstance();
		cm.removeSessionCookie();
		// 清理Webview缓存数据库
		try {
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// WebView 缓存文件
		File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");

		// 删除webview 缓存目录
		if (webviewCacheDir.exists()) {
			deleteFile(webviewCacheDir);
		}
		// 删除webview 缓存缓存目录
		if (appCacheDir.exists()) {
			deleteFile(appCacheDir);
		}

	}

	/**
	 * 递归删除 文件/文件夹
	 * 
	 * @param file
	 */
	public void deleteFile(File file) {

		// Children are deleted first, so by the time a directory's own delete() runs it is already
		// empty. For example, webcache/a/x.png goes in the order x.png, then a, then webcache.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	// 清除CACH小方法
	public void clearcach() {
		if (GameWebActivity.webview != null) {
			GameWebActivity.webview.clearHistory();
			GameWebActivity.webview.clearCache(true);
		}

		if (CouponGameWebActivity.webview != null) {
			CouponGameWebActivity.webview.clearHistory();
			CouponGameWebActivity.webview.clearCache(true);
		}

		if (CollectCouponWebActivity.webview != null) {
			CollectCouponWebActivity.webview.clearHistory();
			CollectCouponWebActivity.webview.clearCache(true);
		}
	}

	/*
	 * 清除缓存是否
	 */
	public void dialog() {

		CustomclearsDialogs.Builder builder = new CustomclearsDialogs.Builder(
				this);
		builder.setMessage("根据缓存文件大小，清理时间从几秒到几分钟不等，请耐心等待", "1");
		builder.setPositiveButton("我知道了",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String filePath = Constant.ConValue.DELETE_PHOTO_PATHS;
						String filePath1 = Constant.ConValue.PHOTO_PATHS;
						String filePath2 = Constant.ConValue.DELETE_PHOTO_PATH1;
						String filePath3 = Constant.ConValue.Delete_PHOTO_CACH;

						clearcach();// 清除缓存

						deleteFilesByDirectory(new File(filePath));
						deleteFilesByDirectory(new File(filePath1));
						deleteFilesByDirectory(new File(filePath2));
						deleteFilesByDirectory(new File(filePath3));

						Toast.makeText(SettingActivity.this.mContext, "已清除", Toast.LENGTH_SHORT).show();
					}
				});

		builder.create().show();
	}

	// 退出登录小对话框
	public void exite() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				mContext);
		builder.setTitle("提示");
		builder.setMessage("您确定要退出吗?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						clearSPData();
						exitLogin.setVisibility(View.GONE);
						Toast.makeText(SettingActivity.this.mContext, "已退出登录", Toast.LENGTH_SHORT)
								.show();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so messages are handled
	 * there and the dialogs and toasts are allowed.
	 */
	Handler dataHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			msg.getData();
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						String mess = response.getString("description");
						// get() returns an Object, and comparing it with the String "0" matches
						// only a string value. A numeric 0 in the JSON does not match. On a match,
						// phoneThread starts again, so getPhone issues another request.
						if (response.get("error").equals("0")) {
							new Thread(phoneThread).start();
							Toast.makeText(mContext, mess, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case 2:
				String response_strs = (String) msg.obj;
				if (!Utils.isEmpty(response_strs)) {
					try {
						JSONObject response = new JSONObject(response_strs);
						if (response.get("error").equals("0")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
		}

	};
}
