/*
 * Confirms a phone number by SMS code: the number comes in as the "phone" intent extra, the send
 * button posts it to sendCode and starts a 120-second countdown thread, and the confirm button
 * posts the typed code to validatePhone. Volley replies are forwarded as Message objects to
 * Handlers, so the JSON is parsed and the UI updated on the main thread. On a validatePhone reply
 * whose error is "0", the phone is saved in SpUtil, and this screen and any open
 * UpdatePhoneActivity are closed. codeString and phone are fields shared between the click
 * handlers and the getParams callbacks, which read them only when Volley builds the request body.
 */
package com.example.supermarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.lib.Constant;
import com.example.lib.Constant.ConValue;
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomTextView;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeActivity extends Activity implements View.OnClickListener {
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private EditText codeEdit;
	/**
	 * codeString holds the trimmed code set by judgeNull and is read later by the checkCode and
	 * validatePhone getParams callbacks.
	 */
	private String codeString, pswString, result;
	private ImageButton back;
	private CustomTextView tv;
	private String id_member_infos;
	private Context mContext;
	private CustomButtonTextView regist,button;
	private Timer timer;
	/**
	 * Number being confirmed, taken from the "phone" intent extra in init; it is sent in every
	 * request and stored on success.
	 */
	String phone;
	private ProgressDialog progressDialog;
	/**
	 * Replaced with a fresh Volley queue on each getVString or getForget call; the success
	 * listeners cancel by tag on whichever queue the field holds when the reply arrives.
	 */
	RequestQueue requestQueue;
	SuperMarketApplication application;
	private String code;
	String update;
	private SpUtil cookie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonecode);
		mContext = this;
		update=getIntent().getStringExtra("update");
		cookie =new SpUtil(mContext);
		application = (SuperMarketApplication) this.getApplication();
		init();

		// Registers this launch with the Umeng push agent.
		PushAgent mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.onAppStart();
	}

	public void init() {
		back = (ImageButton) this.findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		button = (CustomButtonTextView) this.findViewById(R.id.button1);
		codeEdit = (EditText) this.findViewById(R.id.regist_phone);
		tv = (CustomTextView) this.findViewById(R.id.showtext);
		phone=getIntent().getStringExtra("phone");
		// The label keeps its layout text when the extra is missing or empty.
		if(phone!=null&&!phone.equals("")){
		tv.setText(phone);
		}
		button.setOnClickListener(this);
		regist = (CustomButtonTextView) this.findViewById(R.id.goregist);
		regist.setOnClickListener(this);
		
		// Screens taller than 1800 px get the smaller text size of 15 on the send button; all
		// others get 16.
		if (ConValue.screenHeight>1800) {
			button.setTextSize(15);
		}else{
			button.setTextSize(16);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.retbtn:
			this.finish();
			break;

		case R.id.button1:
			// The countdown starts before the request is queued and does not depend on whether
			// sendCode succeeds, so the button stays disabled for the full 120 seconds.
			new Thread(new Times()).start();
			getForget();
			break;
		case R.id.goregist:
			// validatePhone is only sent when judgeNull accepts a non-blank code, which also sets
			// codeString.
			if (judgeNull())
				 getVString();
			break;
		default:
			break;
		}

	}

	private void goThread() {
		CustomProgressDialog.show(mContext, ConValue.LONDING, true, null);
		new Thread(registThread).start();
	}

	// 判断输入的验证码是否为空
	private boolean judgeNull() {
		boolean isValid = false;
		// Trimming first means a code made only of spaces is rejected like an empty one.
		if (codeEdit.getText().toString().trim().equals("")) {

			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			codeString = codeEdit.getText().toString().trim();
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Background ticker that sleeps one second, then posts arg1 = seconds left with arg2 = 0, so
	 * the handler sees 120, 119, … 1 over about two minutes before the loop ends.
	 */
	class Times implements Runnable {

		@Override
		public void run() {
			int time = 120;
			while (true) {
				try {
					Thread.sleep(1000);
					Message m = new Message();
					m.arg2 = 0;
					m.arg1 = time;
					handler.sendMessage(m);
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
				// Checked after sending so that the value 1 is still delivered; the handler uses
				// it to re-enable the button.
				if (time == 1) {
					break;
				}
				--time;
			}

		}

	}



	/**
	 * Only enqueues the checkCode request; Volley performs it on its own threads.
	 */
	Runnable registThread = new Runnable() {

		@Override
		public void run() {
			getRString();
		}
	};

	/**
	 * Handles the checkCode reply on the main thread; an error of "0" moves on to validatePhone
	 * with the same code.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				JSONObject response = null;
				try {
					response = new JSONObject(response_str);
					// get returns the raw JSON value, so this matches only when error is the
					// string "0", not the number 0; a missing key throws and lands in the catch.
					if (response.get("error").equals("0")) {
						getVString();
					} else {
						Toast.makeText(PhoneCodeActivity.this,
								response.getString("description"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This also runs after the catch, so the progress dialog from goThread closes even
				// when the JSON cannot be parsed; an empty response leaves the dialog open.
				CustomProgressDialog.promiss();
			}

		}
	};

	public void getRString() {
		String url = ConValue.PATH + "checkCode";
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Drops any other queued "phonecl" requests on the shared queue once a
						// reply arrives.
						MyVolley.getRequestQueue().cancelAll("phonecl");

						Message m = myHandler.obtainMessage();
						m.obj = response;
						m.sendToTarget();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Failures only show a toast; nothing is posted to myHandler.
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(mContext);
				try {
					jsondata.put("code", codeString);
					jsondata.put("phone", phone);
					PackageManager pm = mContext.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(mContext
							.getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				params.put("json", jsondata.toString());
				return params;
			};
		};
		postRequest.setTag("phonecl");
		// Timeout, retry count and backoff multiplier come from ConValue, in DefaultRetryPolicy's
		// argument order.
		postRequest.setRetryPolicy(new  DefaultRetryPolicy(ConValue.TIME_OUT, ConValue.ORDER, ConValue.ORDER_TIME)); 
		MyVolley.getRequestQueue().add(postRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	public void getVString() {
		// Each call builds a new queue instead of using MyVolley's shared one.
		requestQueue = Volley.newRequestQueue(this);
		String url = ConValue.PATH + "validatePhone";
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						requestQueue.cancelAll("regist");

						Message m = handlers.obtainMessage();
						m.obj = response;
						m.sendToTarget();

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
					// id_member from SpUtil is passed through Des.encryptDES. Because all the puts
					// share one try, an exception here also leaves out code and phone.
					jsondata.put("id_member", Des.encryptDES(cookie.getString("id_member")));
					jsondata.put("code", codeString);
					jsondata.put("phone", phone);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			};
		};
		postRequest.setTag("regist");
		postRequest.setRetryPolicy(new  DefaultRetryPolicy(ConValue.TIME_OUT, ConValue.ORDER, ConValue.ORDER_TIME)); 
		requestQueue.add(postRequest);
	}

	/**
	 * Handles the validatePhone reply on the main thread.
	 */
	Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String response_str = (String) msg.obj;

			if (!Utils.isEmpty(response_str)) {
				JSONObject response = null;
				try {
					response = new JSONObject(response_str);
					// On success the number is saved under "phone" and committed before closing,
					// and an open UpdatePhoneActivity is finished too, so both screens close.
					if (response.get("error").equals("0")) {
						cookie.putVal("phone", phone);
						cookie.commit();
						if(UpdatePhoneActivity.instance!=null){
							UpdatePhoneActivity.instance.finish();
						}
						PhoneCodeActivity.this.finish();
					} else {
						Toast.makeText(PhoneCodeActivity.this,
								response.getString("description"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};
	};
	/**
	 * Drives the countdown UI from Times: a message with arg2 0 carries the seconds left in arg1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.arg2) {

			case 0:
				button.setEnabled(false);
				// For example, arg1 120 shows "120s后重新发送"; the final tick, arg1 1, replaces that
				// with "重新发送" and re-enables the button.
				button.setText(msg.arg1+"s后重新发送");
								if(msg.arg1==1){
									button.setEnabled(true);
									button.setText("重新发送");
								}
				break;

			default:
				break;
			}
		}
	};
	public void getForget() {

		requestQueue = Volley.newRequestQueue(this);
		String url = ConValue.PATH + "sendCode";

		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						requestQueue.cancelAll("forget");
						Message m = handler.obtainMessage();
						m.obj = response;
						// The reply is posted with arg2 FALIURE (2), which the switch in handler
						// sends to its default branch, so the sendCode response changes nothing on
						// screen.
						m.arg2 = FALIURE;
						m.sendToTarget();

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

				// Without a phone extra, the body is an empty JSON object; otherwise it holds the
				// phone and a fixed flag of "4".
				if (phone != null) {

					try {
						jsondata.put("phone", phone);
						jsondata.put("flag", "4");

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				params.put("json", jsondata.toString());

				return params;
			};
		};

		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new  DefaultRetryPolicy(ConValue.TIME_OUT, ConValue.ORDER, ConValue.ORDER_TIME)); 
		requestQueue.add(postRequest);
	}

}
