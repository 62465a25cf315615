/*
 * Runs the password-reset screen: the phone number comes from saved preferences, the user asks the
 * server for a code, then submits that code with a new password. Requesting a code posts to
 * sendCode and starts a 120-second countdown thread, which sends one message per second to handler
 * to lock and relabel the button. Submitting runs judgeNull first, which copies the inputs into
 * fields. It then shows a progress dialog and queues a setPassword request from a background
 * thread. myHandler parses the reply, and on success opens LoginActivity with the phone number.
 */
package com.example.supermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Diaglshow;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomEiteTextView;
import com.example.view.CustomTextView;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class AmentCodeActivity extends Activity implements View.OnClickListener {
	private Timer timer;
	public static AmentCodeActivity instatnce = null;
	private ProgressDialog progressDialog;
	private CustomButtonTextView button;
	private CustomButtonTextView regist;
	SpUtil sp;
	private CustomEiteTextView password;
	SuperMarketApplication application;
	private ImageButton back;
	private CustomTextView textView1;
	private String id_member_infos;

	private TextView tv;
	private String result;
	/**
	 * Value put in arg2 by the countdown; handler reacts only to messages that carry it.
	 */
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private CustomEiteTextView codeEdit;

	private CustomEiteTextView code_phone;

	private Context mContext;
	private SpUtil cookie;
	private String code;
	/**
	 * phone, codeString and pswString are set only by a successful judgeNull, then read by
	 * getRString's getParams and by myHandler for the login extra.
	 */
	String phone;// 手机
	String codes;
	private String codeString;
	private String pswString;

	RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_amend);
		mContext = this;
		cookie = new SpUtil(mContext);
		PushAgent.getInstance(mContext).onAppStart();
		application = (SuperMarketApplication) this.getApplication();
		init();
		ScreenManagers.getScreenManager().addActivity(this);
		// Must be set before onResume, which reads the saved phone from it; init does not use sp.
		sp = new SpUtil(mContext);
	}

	@SuppressLint("HandlerLeak")
	public void init() {

		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);

		button = (CustomButtonTextView) findViewById(R.id.button1);
		button.setOnClickListener(AmentCodeActivity.this);
		codeEdit = (CustomEiteTextView) findViewById(R.id.regist_phone);
		tv = (TextView) findViewById(R.id.showtext);
		textView1 = (CustomTextView) findViewById(R.id.textView1);
		password = (CustomEiteTextView) findViewById(R.id.regist_password);
		regist = (CustomButtonTextView) findViewById(R.id.goregist);
		textView1.setText("修改密码");
		regist.setOnClickListener(AmentCodeActivity.this);
		code_phone = (CustomEiteTextView) findViewById(R.id.code_phone);
		// Not focusable, so the user cannot edit the number; onResume fills it from saved
		// preferences.
		code_phone.setFocusable(false);
		// This must come after setOnClickListener, because that call makes the view clickable
		// again.
		regist.setClickable(false);
		// The submit button is clickable only while the code field holds text.
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checks the untrimmed text, so a lone space enables submit; judgeNull still
				// rejects it after trimming.
				if (codeEdit.getText().toString().equals("")) {
					regist.setClickable(false);
					regist.setBackgroundResource(R.drawable.button_corn_d);
				} else {
					regist.setClickable(true);
					regist.setBackgroundResource(R.drawable.bt_select);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// setTextSize takes sp units: 15 on screens taller than 1800 px, 16 on all others.
		if (Constant.ConValue.screenHeight > 1800) {
			button.setTextSize(15);
		} else {
			button.setTextSize(16);
		}
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a phone number saved while the screen was hidden shows on
		// return.
		code_phone.setText(sp.getString("phone"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.button1:
			// 获取验证码
			new Thread(new Times()).start();
			getForget();

			break;
		case R.id.goregist:
			if (judgeNull()) {
				// Clears the stored id_member before the reset request is sent.
				sp.putVal("id_member", "");
				goThread();
			}
			break;

		default:
			break;
		}
	}

	private void goThread() {
		// The dialog is dismissed in myHandler, and only when a non-empty response arrives.
		CustomProgressDialog.show(mContext, "正在加载", true, null);
		new Thread(registThread).start();
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a dialog and returns false;
	 * only a full pass stores the trimmed inputs.
	 */
	private boolean judgeNull() {
		boolean noNull = false;
		if (code_phone.getText().toString().trim().equals("")) {

			Diaglshow.showDiagl(mContext, "手机号码不能为空");
		} else if (codeEdit.getText().toString().trim().equals("")) {
			Diaglshow.showDiagl(mContext, "验证码不能为空");
		} else if (password.getText().toString().trim().equals("")) {
			Diaglshow.showDiagl(mContext, "密码不能为空");
		} else if (password.getText().length() < 6) {
			Diaglshow.showDiagl(mContext, "密码不能为小于6位");
		} else {
			phone = code_phone.getText().toString();// 手机
			codeString = codeEdit.getText().toString().trim();
			pswString = password.getText().toString().trim();
			noNull = true;
		}
		return noNull;
	}

	public void getRString() {
		// Builds and queues the setPassword POST; it only enqueues the request, so the reply
		// arrives later through the listeners below.
		String url = Constant.ConValue.PATH + "setPassword";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// After a reply, any other request tagged checkCode still pending is
						// dropped before the reply goes to myHandler.
						MyVolley.getRequestQueue().cancelAll("checkCode");
						Message msg = myHandler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								mContext,
								"请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(mContext);
				// code, phone and password are added before getPackageInfo, so if it throws, the
				// request still goes out without platform and version.
				try {
					jsondata.put("code", codeString);
					jsondata.put("phone", phone);
					PackageManager pm = mContext.getPackageManager();
					jsondata.put("password", pswString);
					PackageInfo pi = pm.getPackageInfo(
							mContext.getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The server receives a single form field named json that holds the JSON text.
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("checkCode");
		// Timeout, retry count and backoff multiplier all come from shared constants, as in
		// getForget.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER , 
				Constant.ConValue.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	// 获取验证码
	public void getForget() {
		// Posts the phone number with flag 5 to sendCode; the number is read from the field when
		// Volley builds the body, not at click time.
		String url = Constant.ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("forget");
						// This message keeps arg2 at 0, so handler's switch matches no case for
						// it.
						Message msg = handler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(
								mContext,
								"请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("phone", code_phone.getText().toString());
					jsondata.put("flag", "5");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER , 
				Constant.ConValue.ORDER_TIME));

		MyVolley.getRequestQueue().add(postRequest);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 carries the seconds left and arg2 the message kind.
			switch (msg.arg2) {
			case SUCESS:
				button.setEnabled(false);
				button.setText(msg.arg1 + "s后重新发送");
				// Example: the first tick shows "120s后重新发送" with the button disabled, and the tick
				// carrying 1 re-enables it as "重新发送".
				if (msg.arg1 == 1) {
					button.setEnabled(true);
					button.setText("重新发送");
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	// 倒计时
	class Times implements Runnable {

		@Override
		public void run() {
			// The first message goes out after one second with 120, and the loop ends after
			// sending 1, about two minutes later.
			int seconds = 120;
			while (true) {
				try {
					Thread.sleep(1000);
					Message message = new Message();
					message.arg2 = SUCESS;
					message.arg1 = seconds;
					handler.sendMessage(message);

				} catch (InterruptedException e) {
					e.printStackTrace();
					// On interruption no message is sent, and continue skips the decrement, so the
					// same count is retried.
					continue;
				}
				if (seconds == 1) {
					break;
				}
				seconds--;
			}
		}
	}

	/**
	 * Runs getRString on the thread started by goThread.
	 */
	Runnable registThread = new Runnable() {

		@Override
		public void run() {
			getRString();// 调用获取注冊方法
		}
	};

	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				JSONObject response;
				try {
					response = new JSONObject(response_str);
					// Only an error value that is the string "0" counts as success; any other
					// value takes the else branch, and a missing key throws into the catch.
					if (response.get("error").equals("0")) {
						Toast.makeText(AmentCodeActivity.this,
								response.getString("description"),
								Toast.LENGTH_SHORT).show();
						Intent i = new Intent(AmentCodeActivity.this,
								LoginActivity.class);
						// The phone number goes to LoginActivity under the extra "ph".
						i.putExtra("ph", phone);
						startActivity(i);

					} else {
						Toast.makeText(AmentCodeActivity.this,
								response.getString("description"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch, so malformed JSON still closes the dialog, but an
				// empty response leaves it open.
				CustomProgressDialog.promiss();
			}
		}
	};

	Runnable forgetThread = new Runnable() {

		@Override
		public void run() {
			getForget();
		}
	};
}
