/*
 * Shows a phone-and-password login screen and posts the credentials, device id, city, platform and
 * app version to the server's "login" endpoint through the shared Volley queue. A click on the
 * login button, or a released Enter key, runs judgeNull, which copies the trimmed inputs into
 * phoneString and pswString. goThread then starts a worker thread that calls resquestLogon. The
 * reply reaches myHandler as a message: when the string "error" field is "0", member data is saved
 * to SpUtil, tracked screens are closed, MainActivity is opened when guid was passed, and the
 * activity finishes. The progress dialog that goThread shows is closed by the handler's SUCESS
 * branch or by the error listener.
 */
package com.example.supermarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.NetWorkConnectionException;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Diaglshow;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomTextView;
import com.example.view.MyClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Message.what value that onResponse sets for a non-null reply and that handleMessage matches.
	 */
	private final static int SUCESS = 1;
	private final static int FALIURE = 2;
	private Context mContext;

	private MyClearEditText userName;
	private MyClearEditText passWord;
	private CustomButtonTextView login;
	private CustomTextView forgetPass;
	private CustomButtonTextView regist;
	private SpUtil cookie;
	private String phoneString;
	private String pswString;
	private String id_member_infos;
	/**
	 * Makes the Enter key ask twice about an empty password: the first Enter only sets this flag,
	 * and the second shows the dialog. Focus moving back to the user name field resets it.
	 */
	boolean isnull = false;
	/**
	 * Intent extra with two uses: a non-null value makes a successful login open MainActivity, and
	 * the back button skips ScreenManagers.exit() only when it equals the literal "guid".
	 */
	String guid;
	String flag; // 为空时表示有返回键，值为first时无返回键
	String phone; // 接收传过来的手机号
	ScreenManagers sc;
	private ImageButton back;
	SuperMarketApplication application;
	private ProgressDialog progressDialog;
	private String result;
	RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		application = (SuperMarketApplication) getApplication();
		flag = getIntent().getStringExtra("flag");
		phone = getIntent().getStringExtra("ph");
		// Must run after flag and phone are read from the intent, because init uses them to set
		// back-button visibility and to prefill the user name.
		init();
		sc = ScreenManagers.getScreenManager();
		guid = getIntent().getStringExtra("guid");
		// Placed after init because forgetPass is only assigned there.
		forgetPass.setText(Html.fromHtml("忘记密码?"));
		AppTools.getclick("3",mContext);
		PushAgent.getInstance(mContext).onAppStart();
		
		ImageView iv_show = (ImageView)this.findViewById(R.id.iv_show);
		RelativeLayout rl_miss = (RelativeLayout)this.findViewById(R.id.rl_miss);
		// A tap on this background area hides the soft keyboard for whichever view has focus.
		rl_miss.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
			}
		});
		WindowManager wm = this.getWindowManager();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int width = wm.getDefaultDisplay().getWidth();
		// Picks margins for iv_show by display width in pixels. For example, a width of 1080 gives
		// leftMargin (1080-304)/2+40 = 428 and topMargin 200, and 720 gives (720-200)/2+25 = 285
		// and 133. Widths under 480 set only leftMargin, so topMargin stays 0.
		if (width >= 1080) {
			lp.leftMargin = (width - 304) / 2 + 40;
			lp.topMargin = 200;
		} else if (width >= 720 && width < 1080) {
			lp.leftMargin = (width - 200) / 2 + 25;
			lp.topMargin = 133;
		} else if (width >= 480 && width < 720) {
			lp.leftMargin = (width - 148) / 2 + 18;
			lp.topMargin = 50;
		} else {
			lp.leftMargin = (width - 96) / 2 + 10;
		}
		iv_show.setLayoutParams(lp);
	}

	/**
	 * Binds the views and click listeners. The back button is hidden only when flag equals
	 * "first", and the user name is prefilled from the "ph" extra when present.
	 */
	public void init() {
		back = (ImageButton) findViewById(R.id.retbtn);
		if (flag != null) {
			if (flag.equals("first")) {
				back.setVisibility(View.GONE);
			} else {
				back.setVisibility(View.VISIBLE);
			}
		} else {
			back.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(this);
		userName = (MyClearEditText) findViewById(R.id.login_name);
		if (phone != null) {
			userName.setText(phone);
		}
		passWord = (MyClearEditText) findViewById(R.id.login_pass);
		login = (CustomButtonTextView) findViewById(R.id.goLogin);
		login.setOnClickListener(this);
		forgetPass = (CustomTextView) findViewById(R.id.forget_pass);
		regist = (CustomButtonTextView) findViewById(R.id.regist);
		forgetPass.setOnClickListener(this);
		regist.setOnClickListener(this);
		cookie = new SpUtil(mContext);
		// Gaining focus here restarts the two-step empty-password check in dispatchKeyEvent.
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					isnull = false;
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only Enter on key release is handled. An empty user name shows a dialog and consumes the
		// event. A filled password hides the keyboard and tries to log in. An empty password falls
		// through to the isnull check, and every path except the empty-name one still reaches
		// super.dispatchKeyEvent.
		switch (event.getAction()) {
		case KeyEvent.ACTION_UP:
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (TextUtils.isEmpty(userName.getText().toString())) {
					Diaglshow.showDiagl(mContext, "用户名不能为空");
					return true;
				}
				if (!TextUtils.isEmpty(passWord.getText().toString())) {
					InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
					if(inputMethodManager.isActive()){
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 	
						}
					if (judgeNull()) {
						goThread();
					}
					break;
				}
				if (isnull) {
					Diaglshow.showDiagl(mContext, "登录密码不能为空");
					break;
				}
				isnull = true;
			}
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the keyboard, then exits all tracked screens unless guid is the literal "guid",
		// and always finishes this one.
		case R.id.retbtn:
			hideIM(v);
			if (guid != null) {
				if (!guid.equals("guid")) {
					ScreenManagers.getScreenManager().exit();
				}
			} else {
				ScreenManagers.getScreenManager().exit();
			}
			finish();
			break;
		case R.id.login_name:
			userName.setShakeAnimation();
			break;
		case R.id.login_pass:
			passWord.setShakeAnimation();
			break;
		case R.id.goLogin:
			// judgeNull both validates the fields and stores them, so it must run before goThread;
			// a false result leaves the previously stored values untouched.
			if (judgeNull()) {
				goThread();
			}
			break;
		case R.id.regist:// 新用户注册
			Intent ins = new Intent(this, RegistActivity.class);
			// Opens registration with request code 1; the forgot-password screen below uses code 0
			// and the "code" extra "forget".
			startActivityForResult(ins, 1);
			break;
		case R.id.forget_pass:// 忘记密码
			Intent in = new Intent(this, ForgetCodeActivity.class);
			in.putExtra("code", "forget");
			startActivityForResult(in, 0);
			break;
		default: {
		}
		}
	}

	/**
	 * Runs off the UI thread. With no connection, the Runnable from AppTools.noNetwork is posted
	 * to myHandler so it runs on the thread that created the handler.
	 */
	Runnable loginThread = new Runnable() {
		public void run() {
			if (AppTools.isConnect(mContext)) {
				resquestLogon();
			} else
				myHandler.post(AppTools.noNetwork(mContext));
		}
	};

	private void goThread() {
		// The dialog is shown before the thread starts, so it is already up when any reply or
		// error callback closes it.
		CustomProgressDialog.show(mContext, "正在登录", true, null);
		System.out.println("4");
		new Thread(loginThread).start();
	}

	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs there
	 * and may touch views and show toasts.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCESS:
				JSONObject response;
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						response = new JSONObject(response_str);
						// The "error" field must equal the string "0". Any other value, a numeric
						// 0 included, shows the server's "description" text instead.
						if (response.get("error").equals("0")) {
							Toast.makeText(LoginActivity.this, "登录成功",
									Toast.LENGTH_SHORT).show();
							JSONObject userobj = response
									.getJSONObject("memberlist");
							id_member_infos = userobj.get("id_member_info")
									.toString();
							// The typed phone, not the server's phone, is stored as the login user
							// name. The pass argument is passed in but not written.
							saveLoginInfo2SP(phoneString, pswString,
									id_member_infos, userobj.getString(
											"id_member"), userobj
											.getString("validate"));
							saveinfo(userobj.getString("sex"),
									userobj.getString("name"),
									userobj.getString("phone"),
									userobj.getString("age"),
									userobj.getString("address"),
									userobj.getString("head"));
							// Tracked screens are closed first, then MainActivity is started only
							// when guid was supplied, and this activity finishes in either case.
							ScreenManagers.getScreenManager().exit();
							if (guid != null) {
								Intent in = new Intent(LoginActivity.this,
										MainActivity.class);
								startActivity(in);
							}
							finish();
						} else
							Toast.makeText(LoginActivity.this, response.getString("description"),
									Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						// A malformed reply or a missing key ends here. The finally block still
						// closes the progress dialog.
						e.printStackTrace();
					} finally {
						System.out.println("5");
						CustomProgressDialog.promiss();
					}
				} else
					CustomProgressDialog.promiss();
				break;
			default:
				break;
			}
		}
	};

	// 保存登录信息到SharedPreferences
	private void saveLoginInfo2SP(String name, String pass, String id_member_info, String id_member, String validate) {
		// Five puts under fixed keys, with one commit at the end so the values are persisted
		// together.
		cookie.putVal("APP_LOGIN_USER_NAME", name);
		cookie.putVal("APP_LOGIN_USER_PASSWORD", ""); // 密码不以明文存在本机
		cookie.putVal("APP_ID_MEMBER_INFO", id_member_info);
		cookie.putVal("id_member", id_member);
		cookie.putVal("validate", validate);
		cookie.commit();
	}

	/**
	 * Writes the server's profile fields under plain keys. "phone" here holds the server's value,
	 * separate from APP_LOGIN_USER_NAME.
	 */
	public void saveinfo(String sex,String name,String mobilephone,String age,String adrress,String head	) {
		cookie.putVal("sex", sex);
		cookie.putVal("name", name);
		cookie.putVal("phone", mobilephone);
		cookie.putVal("age", age);
		cookie.putVal("address",adrress);
		cookie.putVal("head", head);
		cookie.commit();
	}

	// 判断是否有为空的
	private boolean judgeNull() {
		// Returns true only when both trimmed fields are non-empty, and only then updates
		// phoneString and pswString, which getParams reads later. For example, " 138 " is stored
		// as "138".
		if (userName.getText().toString().trim().equals("")) {
			Diaglshow.showDiagl(mContext, "手机号码不能为空");

		} else if (passWord.getText().toString().trim().equals("")) {
			Diaglshow.showDiagl(mContext, "登录密码不能为空");
		} else {
			phoneString = userName.getText().toString().trim();
			pswString = passWord.getText().toString().trim();
			return true;
		}
		return false;
	}

	/**
	 * Builds a POST to Constant.ConValue.PATH + "login" whose form body is one field, "json",
	 * holding the serialized request object.
	 */
	public void resquestLogon() {

		String url = Constant.ConValue.PATH + "login";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 取消这次请求
						MyVolley.getRequestQueue().cancelAll("login");
						// response保存服务器返回的结果。
						Message msg = myHandler.obtainMessage();
						try {
							// A null response leaves what at the obtainMessage default of 0, which
							// handleMessage ignores.
							if (response != null) {
								msg.what = SUCESS;
								msg.obj = response;
							}
							msg.sendToTarget();
						} catch (NetWorkConnectionException e) {

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Closes the progress dialog and tells the user that the request failed.
						CustomProgressDialog.promiss();
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String uuid =  Constant.getLocaldeviceId(mContext);
				try {
					jsondata.put("password", pswString);
					jsondata.put("serialno", uuid);
					// Sends the cityId saved in SpUtil, or an empty string when none is stored.
					if(cookie.getString("cityId") != null && !cookie.getString("cityId").equals("")){
						jsondata.put("city", cookie.getString("cityId"));
					}else {
						jsondata.put("city", "");
					}
					// If getPackageInfo or any put throws, the catch-all skips params.put, so the
					// request is sent with an empty parameter map.
					PackageManager pm = mContext.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					jsondata.put("phone", phoneString);	
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		// The tag lets onResponse cancel every queued request tagged "login" once a reply arrives.
		postRequest.setTag("login");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	/**
	 * Umeng session and page tracking; onPause closes the same "loginScreen" page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);//统计时长
		MobclickAgent.onPageStart("loginScreen"); //统计页面
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("loginScreen");
	}
	
	
	/**
	 * Hides the keyboard using the token of the clicked view. A null token is skipped, and any
	 * exception is ignored.
	 */
	private void hideIM(View edt){
		try{
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder windowToken = edt.getWindowToken();
		if(windowToken != null){
		im.hideSoftInputFromWindow(windowToken, 0);
		}
		}catch(Exception e){
			
		}
		}
}
