/*
 * Logs in automatically as soon as it opens, using the phone, password and guid passed as intent
 * extras, and shows the activity_regist_set01 layout while it works. onCreate reads the extras and
 * calls goThread, which shows the progress dialog and starts a thread. That thread checks
 * connectivity and queues a POST to the "login" endpoint with the same JSON body fields as
 * LoginActivity. The reply is sent to myHandler as message 1. When "error" is the string "0",
 * member data is saved to SpUtil, tracked screens are closed, MainActivity opens if guid was
 * given, and the activity finishes.
 */
package com.example.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.example.lib.Constant;
import com.example.lib.NetWorkConnectionException;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSucess extends Activity{
	private String phone;
	private String password;
	private SpUtil cookie;
	private String guid;	
	Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_set01);
		ImageButton ib = (ImageButton)findViewById(R.id.retbtn);
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears anything queued on the handler field before leaving the screen.
				handler.removeCallbacksAndMessages(null);
				finish();
			}
		});
		// The extras must be read before goThread, because getParams sends password and phone
		// exactly as passed, without trimming.
		password = getIntent().getStringExtra("password");
		guid = getIntent  ().getStringExtra("guid");
		phone = getIntent().getStringExtra("phone");
		cookie = new SpUtil(this);
		 goThread();
	}
	
	// 保存登录信息到SharedPreferences
		private void saveLoginInfo2SP(String name, String pass, String id_member_info, String id_member, String validate) {
			// The password argument is not written; an empty value is stored under the password
			// key.
			cookie.putVal("APP_LOGIN_USER_NAME", name);
			cookie.putVal("APP_LOGIN_USER_PASSWORD", ""); // 密码不以明文存在本机
			cookie.putVal("APP_ID_MEMBER_INFO", id_member_info);
			cookie.putVal("id_member", id_member);
			cookie.putVal("validate", validate);
			cookie.commit();
		}

		public void saveinfo(String sex,String name,String mobilephone,String age,String adrress,String head	) {
			cookie.putVal("sex", sex);
			cookie.putVal("name", name);
			cookie.putVal("phone", mobilephone);
			cookie.putVal("age", age);
			cookie.putVal("address",adrress);
			cookie.putVal("head", head);
			cookie.commit();
		}
	/**
	 * Shows the dialog first, so it is open before the reply or error callback closes it.
	 */
	private void goThread() {
		CustomProgressDialog.show(this, "正在登录", true, null);
		System.out.println("4");
		new Thread(loginThread).start();
	}
	
	/**
	 * Runs on a worker thread. With no connection, the noNetwork Runnable is posted to myHandler,
	 * and the progress dialog stays open.
	 */
	Runnable loginThread = new Runnable() {
		public void run() {
			if (AppTools.isConnect(LoginSucess.this)) {
				resquestLogon();
			} else
				myHandler.post(AppTools.noNetwork(LoginSucess.this));
		}
	};
	
	/**
	 * Created with the activity, so messages are handled on its thread. Case 1 matches the what
	 * value set in onResponse.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject response;
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					try {
						response = new JSONObject(response_str);
						// Only a string "0" counts as success; otherwise the server's
						// "description" is shown.
						if (response.get("error").equals("0")) {
							Toast.makeText(LoginSucess.this, "登录成功",
									Toast.LENGTH_SHORT).show();
							JSONObject userobj = response
									.getJSONObject("memberlist");
							String id_member_infos = userobj.get("id_member_info")
									.toString();
							saveLoginInfo2SP(phone, password,
									id_member_infos, userobj.getString(
											"id_member"), userobj
											.getString("validate"));
							saveinfo(userobj.getString("sex"),
									userobj.getString("name"),
									userobj.getString("phone"),
									userobj.getString("age"),
									userobj.getString("address"),
									userobj.getString("head"));
							// Closes tracked screens and finishes this one; MainActivity is opened
							// only when the guid extra was present.
							ScreenManagers.getScreenManager().exit();
							if (guid != null) {
								Intent in = new Intent(LoginSucess.this,
										MainActivity.class);
								startActivity(in);
							}
							finish();
						} else
							Toast.makeText(LoginSucess.this, response.getString("description"),
									Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						// JSON parse or missing-key errors land here, and the finally block still
						// closes the dialog.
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
	
	/**
	 * Queues the login POST, with the whole request in a single "json" form field.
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
							// A null response is sent with what 0 and is ignored by the handler's
							// default case.
							if (response != null) {
								msg.what = 1;
								msg.obj = response;
							}
							msg.sendToTarget();
						} catch (NetWorkConnectionException e) {

						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomProgressDialog.promiss();
						Toast.makeText(LoginSucess.this, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String uuid =  Constant.getLocaldeviceId(LoginSucess.this);
				try {
					jsondata.put("password", password);
					jsondata.put("serialno", uuid);
					// Uses the stored cityId when it is non-empty, otherwise sends an empty city.
					if(cookie.getString("cityId") != null && !cookie.getString("cityId").equals("")){
						jsondata.put("city", cookie.getString("cityId"));
					}else {
						jsondata.put("city", "");
					}
					// A failure here skips params.put, so the request goes out with no "json"
					// field.
					PackageManager pm = getPackageManager();
					PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					jsondata.put("phone",phone);	
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		// Lets onResponse cancel all requests tagged "login" once a reply arrives.
		postRequest.setTag("login");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
