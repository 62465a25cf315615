/*
 * Runs the first registration step: the user enters a phone number, asks for an SMS code, then
 * moves on with phone and code to RegistCodeActivity. A send-code press validates the number,
 * shows a loading dialog and posts the number to checkPhone from a worker thread. The reply
 * reaches myHandler, which on error "0" starts the 120-second Times countdown and calls getForget
 * to post to sendCode. The countdown drives handler, which locks the send button and rewrites its
 * label each second. phoneString is the state shared along this path: phoneNull writes it,
 * getRString sends it, and the register press passes it on.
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
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.lib.Constant;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Diaglshow;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomEiteTextView;
import com.example.view.CustomTextView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegistActivity extends Activity implements View.OnClickListener {
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private Context mContext;
	private CustomEiteTextView phone, usercode;
	/**
	 * phoneString is set only when phoneNull passes; usercodenumber is read from the code field by
	 * allNull just before it is handed on.
	 */
	private String phoneString, usercodenumber;
	private ImageButton back;
	private CustomTextView textView1;
	private CustomButtonTextView regist, sendCode;
	private String result;
	private SpUtil cookie;
	private ProgressDialog progressDialog;
	 /**
	  * Set by getForget and read by that request's response listener to cancel the other "forget"
	  * requests.
	  */
	 RequestQueue requestQueue ;
	private ImageView iv_show;
	private ClearEditText userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		mContext = this;
		// Preference wrapper; phoneNull persists userPhone through it.
		cookie = new SpUtil(mContext);
		init();
		textView1.setText("注册");
		PushAgent.getInstance(mContext).onAppStart();
		AppTools.getclick("4", mContext);
		
		// Registers this activity with the ScreenManagers instance, as RegistCodeActivity also
		// does for itself.
		ScreenManagers.getScreenManager().addActivity(RegistActivity.this);
		phone = (CustomEiteTextView) findViewById(R.id.cetvs_reg);
		regist = (CustomButtonTextView)findViewById(R.id.goregist);
		// The register button starts disabled. The watcher below enables it once the phone field
		// holds any text and disables it only when the field is fully empty, so spaces alone keep
		// it enabled and allNull then reports the empty number.
		regist.setEnabled(false);
		phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println(s+"-----"+phone.getText().toString()+"--");
				if (phone.getText().toString().equals("")) {
				
					regist.setBackgroundResource(R.drawable.button_corn_d);
					regist.setEnabled(false);
				}else {
					
					regist.setBackgroundResource(R.drawable.bt_select);
					regist.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		regist.setOnClickListener(this);
		sendCode = (CustomButtonTextView) findViewById(R.id.button1);
		sendCode.setOnClickListener(this);
		usercode = (CustomEiteTextView) findViewById(R.id.cetv_reg);
		// Label size is 15 for screen heights above 1800 and 16 otherwise.
		if (Constant.ConValue.screenHeight > 1800 ) {
			
			sendCode.setTextSize(15f);
			
		} else {
			sendCode.setTextSize(16f);
		}
	}

	/**
	 * Posts {"param":"2"} to getRebateExplain and, when the reply's error is "0", opens
	 * CollectCouponWebActivity on the returned url. Network errors are dropped without feedback. A
	 * reply that is not JSON or lacks a field only prints its stack trace.
	 */
	public void seeAgreement(View view){
		String url = Constant.ConValue.PATH + "getRebateExplain";
		RequestQueue queue = MyVolley.getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
           	 try {
					JSONObject json =  new JSONObject(response);
					if (json.getString("error").equals("0")) {
						Intent intent = new Intent();
						intent.putExtra("url", json.getString("url"));
						intent.setClass(RegistActivity.this, CollectCouponWebActivity.class);
						startActivity(intent);
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                JSONObject jsondata = new JSONObject();
                Map<String, String> params = new HashMap<String, String>();
                    try {
                    	jsondata.put("param", "2");
					} catch (Exception e) {
						e.printStackTrace();
					}
                params.put("json", jsondata.toString());
                return params;
            }
        };
		queue.add(stringRequest);
	}
	/**
	 * Binds the back button and title view; onCreate calls it before setting the title text, so it
	 * must run first.
	 */
	public void init() {
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		textView1 = (CustomTextView) findViewById(R.id.textView1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
  			// Hides the soft keyboard from the focused view before closing.
  			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			finish();
			break;
		case R.id.button1:

			// phoneNull() stores the trimmed number in phoneString, which getRString() sends. It
			// must pass before goThread() starts.
			if (phoneNull()) {

			   goThread();			
			}
			break;
		case R.id.goregist:

			// The code is not checked here; it travels with the phone to RegistCodeActivity and
			// goes to the server with the register request. The phone extra is phoneString, which
			// only a passing send-code press sets, not the field's current text.
			if (allNull()) {
				
				Intent i = new Intent(RegistActivity.this,
						RegistCodeActivity.class);
				i.putExtra("usercodenumber", usercodenumber);
				i.putExtra("phone", phoneString);
				i.putExtra("guid", "guid");
				startActivity(i);
				finish();

			}
			break;
		}
	}

	/**
	 * The dialog is shown first; it is dismissed either in myHandler after a non-empty reply or in
	 * getRString's error listener.
	 */
	private void goThread() {
		CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true, null); 
		new Thread(registThread).start();
	}

	// 校验手机号
	Runnable registThread = new Runnable() {
		@Override
		public void run() {
			getRString();
		}
	};

	// 验证 手机号码
	private boolean phoneNull() {
		// On success the trimmed number is also kept in phoneString and persisted as userPhone.
		boolean valid = true;
		// A number typed as "  12345 " passes and is stored and saved as "12345".
		if (phone.getText().toString().trim().equals("")) {
			Diaglshow.showDiagl(mContext, "手机号码不能为空");
			valid = false;
		} else {
			phoneString = phone.getText().toString().trim();
			cookie.putVal("userPhone", phoneString);// 保存用户的手机号码
			cookie.commit();
		}
		return valid;
	}

	// 验证 手机号码 和 验证码
	private boolean allNull() {
		boolean valid = true;
		// The code is kept untrimmed, so surrounding spaces go on to the next screen. The trimmed
		// value is used only to reject an empty code. The phone is checked first, so with both
		// fields empty only its message appears.
		usercodenumber = usercode.getText().toString();
		if (phone.getText().toString().trim().equals("")) {
			Diaglshow.showDiagl(mContext, "手机号码不能为空");
			valid = false;
		} else if (usercodenumber.trim().equals("")) {
			Diaglshow.showDiagl(mContext, "验证码不能为空");
			valid = false;
		}
		return valid;
	}

	/**
	 * Countdown display, driven by Times with arg2 == SUCESS and arg1 as the seconds left. getForget()
	 * also posts here with arg2 left at 0, so its reply passes through the switch untouched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg2) {
			case SUCESS:
				sendCode.setEnabled(false);
				sendCode.setText(msg.arg1 + "s后重新发送");
				// At arg1 == 1, the last value Times sends, the button is re-enabled at once, so
				// "1s" is never left on screen.
				if (msg.arg1 == 1) {
					sendCode.setEnabled(true);
					sendCode.setText("重新发送");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 发送验证码后的倒计时
	class Times implements Runnable {

		@Override
		public void run() {
			// Counts 120 down to 1, sleeping before each send: the first message carries 120 one
			// second after start, and the last carries 1 about 120 seconds later.
			int i = 120;
			while (true) {
				try {
					Thread.sleep(1000);

					Message msg = new Message();
					msg.arg2 = SUCESS;
					msg.arg1 = i;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					// An interrupted sleep skips both the send and the decrement, so that second
					// is repeated.
					e.printStackTrace();
					continue;
				}
				// Stops after sending 1, which handler treats as the end of the countdown.
				if (i == 1) {
					return;
				}
				i--;
			}

		}

	}
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Parses the checkPhone reply. If it is not valid JSON, the error is printed and the
			// dialog is still dismissed below.
			String response_str = (String)msg.obj; 
			  if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
							 if (response.get("error").equals("0")) {
								// The countdown starts before the SMS request is made, so the send
								// button stays locked even if sendCode then fails. A non-zero
								// error instead shows the server's description.
								new Thread(new Times()).start();
								getForget(); //发短信
							}else {	
								Toast.makeText(RegistActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show(); // 小吐丝
							}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 CustomProgressDialog.promiss();
			  }
		};
	};
	/**
	 * Builds and enqueues the checkPhone POST, whose body is one form field "json" holding phone,
	 * platform and app version. Enqueuing returns at once, so the worker thread from goThread ends
	 * right away, and the listeners run later.
	 */
	public void getRString() {
		String url = Constant.ConValue.PATH + "checkPhone";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other pending requests tagged "regist" before handing the
						// reply to myHandler.
						MyVolley.getRequestQueue().cancelAll("regist");
						
						android.os.Message msg = myHandler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomProgressDialog.promiss();
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String uuid = Constant.getLocaldeviceId(mContext);
				// If the package lookup throws, the catch leaves out platform and version, but the
				// phone already put is still sent.
				try {
					jsondata.put("phone", phoneString);// 手机号
					PackageManager pm = mContext.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(
							mContext.getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}

		};
		postRequest.setTag("regist");
		// Timeout, retry count and backoff multiplier come from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	};

	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session and page tracking; onPause ends the same page name.
		MobclickAgent.onResume(mContext);
		MobclickAgent.onPageStart("registScreen"); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
		MobclickAgent.onPageEnd("registScreen"); // 与 onPageStart 的参数保持一致
	}

	
	/**
	 * The request goes on the app's shared queue, where cancelAll in the listener cancels the
	 * other pending "forget" requests. The number is read again from the field, untrimmed, rather than from
	 * phoneString.
	 */
	public void getForget() {
		 requestQueue = MyVolley.getRequestQueue();
		String url = Constant.ConValue.PATH + "sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels other pending "forget" requests, then passes the reply to
						// handler with arg2 left at 0, so nothing on screen changes.
						requestQueue.cancelAll("forget");
						android.os.Message msg = handler.obtainMessage();
						msg.obj = response;
						msg.what = 0;
						msg.sendToTarget();

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a toast; the countdown already started by myHandler keeps the send
						// button locked.
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String phonenumber = phone.getText().toString();
				if (phonenumber != null) {
					try {
						jsondata.put("phone", phonenumber);
						jsondata.put("flag", "1");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				params.put("json", jsondata.toString());
				return params;
			}

		};
		// The tag lets the cancelAll in the listener above find these requests.
		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);

	};
}
