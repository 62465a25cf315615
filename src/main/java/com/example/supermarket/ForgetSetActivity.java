/*
 * Sets a new password for the phone number passed in the launching intent's "phone" extra. After
 * judgeNull accepts the password, goThread shows a cancellable progress dialog and getRString
 * queues a POST to forgetPassword. The reply goes through myHandler, which opens LoginActivity on
 * success or shows the server's description otherwise. passwordString is shared between judgeNull,
 * which writes it, and getParams, which reads it when the request body is built.
 */
package com.example.supermarket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetSetActivity extends Activity implements View.OnClickListener{

	private ClearEditText passwordEdit;
	private String code;
	private String passwordString;
	private String id_member_infos;
	private Timer timer;

	private static final int SUCESS=1;
	private static final int FALIURE=2;
	private Context mContext;
	ScreenManagers sc;
	private TextView tv;
	private ImageButton back;
	private Button button,regist;
	private String pswString;
	public static ForgetSetActivity insttance=null;
	private SpUtil cookie;
	RequestQueue requestQueue;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_set);
		mContext = this;

		cookie = new SpUtil(mContext);
		application = (SuperMarketApplication) getApplication();
		init();
		insttance=this;
		ScreenManagers.getScreenManager().addActivity(this);
	}
	public void init()
	{
		
		back=(ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		button=(Button) findViewById(R.id.button1);
		// The view id says phone, but this input holds the new password read by judgeNull.
		passwordEdit=(ClearEditText) findViewById(R.id.regist_phone);
		tv=(TextView) findViewById(R.id.showtext);
		regist=(Button) findViewById(R.id.goregist);
		regist.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.goregist:
			if(judgeNull()){
				goThread();	
			} 
			break;
		default:
			break;
		}
	}


	SuperMarketApplication application;
	private ProgressDialog progressDialog;

	private void goThread()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍后...");
		progressDialog
				.setButton("取消请求", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
		progressDialog.show();
		
		new Thread(registThread).start();
	}
	Runnable registThread=new Runnable() {
		@Override
		public void run() {
			getRString();
		}
	};
	Handler myHandler=new Handler(){ //处理消息的方法	
		public void handleMessage(Message msg) { 
			String response_str= (String)msg.obj;	

			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
					// Success needs the JSON string "0" under "error"; a numeric 0 does not match,
					// and a missing key throws JSONException, which is caught and printed.
					if (response.get("error").equals("0")) {
						// Request code 3 and the "showUserinfo" extra go to LoginActivity; this
						// screen is not finished here and stays in the back stack.
						Intent in=new Intent(ForgetSetActivity.this,LoginActivity.class);
						in.putExtra("showUserinfo", "showUserinfo");
						startActivityForResult(in, 3);
					}else{
						Toast.makeText(ForgetSetActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after either outcome, so any non-empty reply closes the dialog; an empty
				// reply leaves it showing.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		} 
	};
	/**
	 * The input read here is the new password. After trimming it must be non-empty and at least 6
	 * characters; for example, "  12345 " trims to 5 characters and is rejected. It is stored in
	 * passwordString, which getParams sends as "password".
	 */
	private boolean judgeNull(){
		boolean has=true;

		if(passwordEdit.getText().toString().trim().equals("")){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			has=false;
		} else if(passwordEdit.getText().toString().trim().length()<6){
			Toast.makeText(this, "密码少于六位", Toast.LENGTH_SHORT).show();
			has=false;
		}else{

			passwordString = passwordEdit.getText().toString().trim();
		}
		return has;
	}

	/**
	 * Writes the three login values to SpUtil and commits them together.
	 */
	private void saveLoginInfo2SP(String name, String pass, String id_member_info) {

		cookie.putVal("APP_LOGIN_USER_NAME", name);
		cookie.putVal("APP_LOGIN_USER_PASSWORD", pass);
		cookie.putVal("APP_ID_MEMBER_INFO", id_member_info);
		cookie.commit();
	}
	
	
	/**
	 * Stores profile fields under the keys sex, name, phone, age and address, committed in one
	 * call.
	 */
	public void saveinfo(String sex, String name, String mobilephone,
			String age, String adrress) {
		cookie.putVal("sex", sex);
		cookie.putVal("name", name);
		cookie.putVal("phone", mobilephone);
		cookie.putVal("age", age);
		cookie.putVal("address", adrress);
		cookie.commit();

	}
	
	public void getRString()
	{
		// Builds and queues the request only; registThread calls this and Volley performs the
		// network call.
		String url = Constant.ConValue.PATH+"forgetPassword";
		// Post的请求参数，请求要求是json格式的
		StringRequest postRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Drops other pending "forgetpass" requests, then passes the body to myHandler.
				MyVolley.getRequestQueue().cancelAll("forgetpass");
				Message msg= myHandler.obtainMessage();
				msg.obj=response;
				msg.sendToTarget();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// goThread sets progressDialog before this request is queued, so it is not null
				// here.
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
					// The phone comes from the intent when the body is built, not from input on
					// this screen.
					String phone = getIntent().getStringExtra("phone");
					jsondata.put("password", passwordString);
					jsondata.put("phone", phone);
					PackageManager pm=mContext.getPackageManager();
					// If getPackageInfo throws, password and phone are already in the JSON but
					// platform and version are left out.
					PackageInfo pi=pm.getPackageInfo(mContext.getPackageName(), 0);
					String ver=pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Everything is sent as one form field named "json".
				params.put("json", jsondata.toString());
				return params;
			}

		};
		// The tag lets the cancelAll in onResponse find other requests from this screen.
		postRequest.setTag("forgetpass");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
