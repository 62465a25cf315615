/*
 * Collects a new phone number, posts a sendCode request with it, and when the server answers with
 * error "0" opens PhoneCodeActivity with the new number and the number extra. The Volley success
 * callback only forwards the raw response to a main-thread handler. That handler parses the JSON,
 * shows the server's description for any other code, and hides the progress dialog that onClick
 * showed. The static instance field points at the live page from onCreate until onDestroy.
 */
package com.example.supermarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant.ConValue;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号：从我的信息的手机号进来（extra "phone"当前号码，"number"），输入新号码，
 * 发第一条验证码（sendCode flag 4）后进入PhoneCodeActivity；验证成功后由PhoneCodeActivity关闭本页面。
 */
public class UpdatePhoneActivity extends Activity implements View.OnClickListener {
	/**
	 * Null whenever no page is open.
	 */
	public static UpdatePhoneActivity instance;
	private ImageButton back;
	private CustomTextView tv;
	private ClearEditText userName;
	private CustomButtonTextView regist;
	private Context mContext;
	/**
	 * Filled by judgeNull before the request is queued; getParams reads it later, so judgeNull
	 * must run first.
	 */
	String phone;
	/**
	 * Passed on unchanged as the update extra.
	 */
	String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phoneset);
		mContext = this;
		instance = this;
		number = getIntent().getStringExtra("number");
		init();
	}

	public void init() {
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		tv = (CustomTextView) findViewById(R.id.showtext);
		String oldphone = getIntent().getStringExtra("phone");
		// The current number line appears only when the phone extra is present and non-empty.
		if (oldphone != null && !oldphone.equals("")) {
			tv.setText("当前手机号：" + oldphone);
		}
		userName = (ClearEditText) findViewById(R.id.userinfo_phone);
		regist = (CustomButtonTextView) findViewById(R.id.goregist);
		regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.goregist:
			// The dialog is shown only after validation passes; the error listener or the handler
			// hides it again.
			if (judgeNull()) {
				CustomProgressDialog.show(mContext, ConValue.LONDING, true, null);
				getForget();
			}
			break;
		default:
			break;
		}
	}

	// 判断输入的新手机号是否为空
	private boolean judgeNull() {
		// Whitespace-only input counts as empty; "  " is rejected, while " 123 " is sent as "123".
		if (userName.getText().toString().trim().equals("")) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		phone = userName.getText().toString().trim();
		return true;
	}

	// 给新号码发验证码
	public void getForget() {
		String url = ConValue.PATH + "sendCode";
		// Posted to PATH plus sendCode, relying on PATH ending with a slash.
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Only forwards the raw string; the handler below does all the parsing.
				Message m = handler.obtainMessage();
				m.obj = response;
				m.sendToTarget();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure hides the dialog and shows a toast, without going through the
				// handler.
				CustomProgressDialog.promiss();
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley builds the form body from this: a single json field holding an object
				// with phone and flag.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("phone", phone);
					jsondata.put("flag", "4");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// The tag lets the queue cancel this request by the name updatephone.
		postRequest.setTag("updatephone");
		// Timeout 10 seconds, retry count and multiplier come from ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(ConValue.TIME_OUT, ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			// An empty response skips parsing and falls through to hiding the dialog.
			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
					// get returns an Object, so only a string "0" matches; a numeric 0 takes the
					// else branch, and a missing error key throws JSONException.
					if (response.get("error").equals("0")) {
						Intent in = new Intent(UpdatePhoneActivity.this, PhoneCodeActivity.class);
						in.putExtra("phone", phone);
						in.putExtra("update", number);
						startActivity(in);
					} else {
						Toast.makeText(UpdatePhoneActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed; the dialog is still hidden below.
					e.printStackTrace();
				}
			}
			// Runs for every message, whatever the response.
			CustomProgressDialog.promiss();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
