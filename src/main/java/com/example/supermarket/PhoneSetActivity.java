/*
 * Lets the user enter or confirm a phone number and checks it against the server's validatePhone
 * endpoint. A non-blank number is saved in SpUtil under "phone" before the request is made.
 * goThread then shows a cancellable progress dialog and starts a thread that enqueues the request
 * on the shared MyVolley queue. The reply comes back through myHandler on the main thread, which
 * on success stores the returned memberlist.validate value under "validate". The screen closes
 * whether the server accepts or rejects the number.
 */
package com.example.supermarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.Constant.ConValue;
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSetActivity extends Activity implements View.OnClickListener {
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private EditText userName;
	/**
	 * phoneString is set by judgeNull and read in getParams when Volley sends the request.
	 */
	private String phoneString, pswString, result;
	private ImageButton back;
	private Context mContext;
	private Button gocheck;

	private ProgressDialog progressDialog;
	RequestQueue requestQueue;
	SuperMarketApplication application;
	private SpUtil cookie;
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkphone);
		mContext = this;
		cookie = new SpUtil(mContext);
		application = (SuperMarketApplication) this
				.getApplication();

		init();
	}

	public void init() {
		back = (ImageButton) this.findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		userName = (EditText) this.findViewById(R.id.check_phone);
		// Prefills the field from the "phone" extra when it is present.
		phone=this.getIntent().getStringExtra("phone");
		if(phone!=null){
			userName.setText(phone);
		}
		gocheck = (Button) this.findViewById(R.id.gocheck);
		gocheck.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.retbtn:
			this.finish();
			break;

		case R.id.gocheck:
			if (judgeNull())
				goThread();
			break;
		default:
			break;
		}

	}

	private void goThread() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍后...");

		// Cancel only dismisses the dialog; the request already queued still runs, and its reply
		// still reaches myHandler.
		progressDialog.setButton("取消请求",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
		progressDialog.show();
		new Thread(checkThread).start();
	}

	// 判断输入的手机号是否为空
	private boolean judgeNull() {
		boolean isValid = false;
		if (userName.getText().toString().trim().equals("")) {

			Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
		} else {
			phoneString = userName.getText().toString().trim();
			// The number is stored before any server check, so it stays in SpUtil even if
			// validation later fails.
			cookie.putVal("phone", phoneString);
			cookie.commit();
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Only enqueues the request; Volley performs it on its own threads.
	 */
	Runnable checkThread = new Runnable() {

		@Override
		public void run() {
			getRString();
		}
	};

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				JSONObject response = null;
				try {
					response = new JSONObject(response_str);
					// Matches only the string "0". A missing error key, or a missing memberlist or
					// validate on success, throws and is caught, and the dialog is still dismissed
					// below.
					if (response.get("error").equals("0")) {
						Toast.makeText(PhoneSetActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
						JSONObject userobj = response
								.getJSONObject("memberlist");
						saveinfo(userobj.getString("validate"));
						PhoneSetActivity.this.finish();
					} else {
						Toast.makeText(PhoneSetActivity.this,
								response.getString("description"), Toast.LENGTH_SHORT)
								.show();
						// Rejected numbers also close the screen, after showing the server's
						// description.
						PhoneSetActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

		}
	};

	public void getRString() {
		String url = ConValue.PATH + "validatePhone";
		StringRequest postRequest = new StringRequest(
				Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels any other pending "validatephone" requests on the shared queue.
						MyVolley.getRequestQueue().cancelAll("validatephone");

						Message m = myHandler.obtainMessage();
						m.obj = response;
						m.sendToTarget();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The dialog is dismissed here because failures never reach myHandler.
						progressDialog.dismiss();
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				Constant.getLocaldeviceId(mContext);
				try {
				    jsondata.put("id_member",
							Des.encryptDES(cookie
									.getString("id_member")));
					jsondata.put("phone", phoneString);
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
		postRequest.setTag("validatephone");
		postRequest.setRetryPolicy(new  DefaultRetryPolicy(ConValue.TIME_OUT, ConValue.ORDER, ConValue.ORDER_TIME)); 
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Saves the server's validate value under "validate" and commits it right away.
	 */
	public void saveinfo(String validate) {
		cookie.putVal("validate", validate);
		cookie.commit();
	}

}
