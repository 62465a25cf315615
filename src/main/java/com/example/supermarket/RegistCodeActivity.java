/*
 * Runs the second registration step: it receives the phone and SMS code from RegistActivity, asks
 * for a password and posts all three to register. The register button is enabled only while the
 * password field holds text. A press validates the password into pswString, shows a loading dialog
 * and sends the request from a worker thread. myHandler handles the reply: on error "0" it opens
 * LoginSucess with phone and password and closes this screen, and otherwise it shows the server's
 * description.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistCodeActivity extends Activity implements View.OnClickListener {
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private Context mContext;
	private Timer timer;
	private CustomEiteTextView password;
	/**
	 * Filled from intent extras: usercodenumber in init, phone and guid in onCreate.
	 */
	String usercodenumber;
	String phone;
	String guid;
	/**
	 * pswString holds the trimmed password once judgeNull passes; getParams sends it.
	 */
	private String pswString, id_member_infos;
	private TextView tv;
	private ImageButton back;
	private CustomButtonTextView regist;
	private String code;
	private String result;
	private SpUtil cookie;
	SuperMarketApplication application;
	public static RegistCodeActivity instance = null;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_set);
		mContext = this;
		cookie = new SpUtil(mContext);
		application = (SuperMarketApplication) getApplication();
		init();
		guid = getIntent().getStringExtra("guid");
		ScreenManagers.getScreenManager().addActivity(RegistCodeActivity.this);
		phone = getIntent().getStringExtra("phone");
	}

	public void init() {
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		usercodenumber = getIntent().getStringExtra("usercodenumber");
		password = (CustomEiteTextView) findViewById(R.id.regist_password);
		regist = (CustomButtonTextView)findViewById(R.id.goregist);
		// Starts disabled. The watcher toggles it on for any non-empty password text, spaces
		// included.
		regist.setEnabled(false);
		password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (password.getText().toString().equals("")) {
				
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
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard only when some view has focus.
			if (getCurrentFocus() != null)
  				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			finish();
			break;
		case R.id.goregist:
			if (judgeNull()) {
				goThread();
	
			}
			break;
		}
	}

	private void goThread() {
		
		// myHandler or the error listener in getRString dismisses this dialog.
		CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true, null); 
		new Thread(registThread).start();
	}

	Runnable registThread = new Runnable() {
		@Override
		public void run() {
			getRString();
		}
	};

	// 验证 密码
	private boolean judgeNull() {
		boolean valid = true;
		// The empty check trims, but the length check counts raw characters, so "  abcd " (7
		// characters) passes and pswString becomes the 4-character "abcd".
		if (password.getText().toString().trim().equals("")) {
			Diaglshow.showDiagl(mContext, "密码不能为空");
			valid = false;
		} else if (password.getText().length() < 6) {
			Diaglshow.showDiagl(mContext, "密码不能为小于6位");
			valid = false;
		} else {
			pswString = password.getText().toString().trim();
		}
		return valid;
	}

	// myhandler 注册回调函数
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
					// The password passed on is read again from the field and trimmed, so it
					// matches pswString unless the field changed while the request was pending.
					if (response.get("error").equals("0")) {
						Toast.makeText(RegistCodeActivity.this,
								response.getString("description"),
								Toast.LENGTH_SHORT).show(); // 小吐丝
						Intent i = new Intent(RegistCodeActivity.this,
								LoginSucess.class);
						i.putExtra("phone", phone);
						i.putExtra("password", password.getText().toString()
								.trim());
						i.putExtra("guid", "guid");
						startActivity(i);
						// Finishing here, as RegistActivity did, keeps neither registration screen
						// on the back stack.
						finish();
					} else {
						Toast.makeText(RegistCodeActivity.this,
								response.getString("description"),
								Toast.LENGTH_SHORT).show(); // 小吐丝

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CustomProgressDialog.promiss();
			}
		};
	};

	/**
	 * Builds and enqueues the register POST, whose body is one form field "json". The worker
	 * thread from goThread ends right after enqueuing.
	 */
	public void getRString() {
		String url = Constant.ConValue.PATH + "register";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels other pending "registcode" requests before passing the reply to
						// myHandler.
						MyVolley.getRequestQueue().cancelAll("registcode");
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
				// Fields are put in order; if a put or the package lookup throws, the catch skips
				// the rest, and the partial JSON is still sent.
				try {
					jsondata.put("code", usercodenumber);// 验证码
					jsondata.put("phone", phone);// 手机号
					jsondata.put("password", pswString);// 密码
					jsondata.put("serialno", uuid);// 用户设备号
					// A missing or empty saved cityId is sent as an empty city rather than left
					// out.
					if (cookie.getString("cityId") == null
							|| cookie.getString("cityId").equals("")) {
						jsondata.put("city", "");

					} else {
						jsondata.put("city", cookie.getString("cityId"));// 城市id
					}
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
		postRequest.setTag("registcode");
		// Same timeout, retry count and backoff multiplier as the requests in RegistActivity.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	};

}
