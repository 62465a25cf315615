/*
 * Runs the verification-code step of password recovery: the user enters a phone number, asks the
 * server to send a code, then submits the code with a new password. The send button (button1)
 * starts two threads: a Times countdown that posts to handler once a second, and getForget, which
 * queues a sendCode request. The submit button (goregist) validates the form in judgeNull and then
 * queues a forgetPassword request from getRString, whose reply reaches myHandler. judgeNull must
 * pass first, because getParams reads the phone, codeString and pswString fields it fills. A
 * successful reply opens LoginActivity with the phone number and closes this screen.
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
import android.widget.ImageButton;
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

public class ForgetCodeActivity extends Activity implements View.OnClickListener{

	/**
	 * This field holds the verification code, going by judgeNull's messages and the "code" key
	 * that getParams sends it under.
	 */
	private CustomEiteTextView codeEdit;
	private String code;
	private Timer timer;

	private static final int SUCESS=1;
	private static final int FALIURE=2;
	private Context mContext;
	ScreenManagers sc;
	private TextView tv;
	private ImageButton back;
	private CustomButtonTextView button,regist;
	/**
	 * The phone-number input; its text alone enables or disables the submit button.
	 */
	private CustomEiteTextView code_phone;
	private CustomTextView textView1;
	/**
	 * codes comes from the intent's "code" extra and picks the title; phone is set only by a
	 * passing judgeNull.
	 */
	String codes,phone;
	private String codeString;
	private String id_member_infos;
	/**
	 * Handler for the resend countdown; it acts only on messages with arg2 == 1, which Times
	 * sends.
	 */
	private Handler handler=new Handler()
	{

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {


			switch (msg.arg2)
			{
			case 1:

				button.setEnabled(false);
				// arg1 is the seconds left, so a message with arg1 = 120 shows "120s后重新发送" and
				// keeps the button disabled.
				button.setText(msg.arg1 +"s后重新发送");
				// The last tick, arg1 = 1, re-enables the button so another code can be requested.
				if(msg.arg1==1){
					button.setEnabled(true);
					button.setText("重新发送");
				}
				break;

			}

			super.handleMessage(msg);
		}
	};
	private CustomEiteTextView password;
	private String pswString;
	/**
	 * Static handle to the live instance, set at the end of onCreate.
	 */
	public static ForgetCodeActivity insttance=null;
	private SpUtil cookie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_amend);
		mContext = this;

		cookie = new SpUtil(mContext);
		PushAgent.getInstance(mContext).onAppStart();
		application = (SuperMarketApplication) getApplication();
		init();
		ScreenManagers.getScreenManager().addActivity(this);
		insttance=this;
	}
	public void init()
	{

		back=(ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		button=(CustomButtonTextView) findViewById(R.id.button1);
		codeEdit=(CustomEiteTextView) findViewById(R.id.regist_phone);
		code_phone=(CustomEiteTextView) findViewById(R.id.code_phone);
		textView1=(CustomTextView) findViewById(R.id.textView1);
		tv=(TextView) findViewById(R.id.showtext);
		regist=(CustomButtonTextView) findViewById(R.id.goregist);
		// Submit starts disabled, and the watcher below turns it on once the phone field has text.
		regist.setEnabled(false);
		code_phone.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The text is not trimmed here, so a phone field of only spaces enables the
				// button; judgeNull still rejects it on submit.
				if(code_phone.getText().toString().equals("")){
					regist.setBackgroundResource(R.drawable.button_corn_d);
					regist.setEnabled(false);
				}else {
					regist.setBackgroundResource(R.drawable.bt_select);
					regist.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		password=(CustomEiteTextView) findViewById(R.id.regist_password);
		button.setOnClickListener(this);
		regist.setOnClickListener(this);

		// Only the exact value "forget" gives the 找回密码 title; a missing extra (null) or any other
		// value gives 修改密码, as when ForgetPassActivity starts this screen with only a "phone"
		// extra.
		codes=this.getIntent().getStringExtra("code");
		if("forget".equals(codes)){
			textView1.setText("找回密码");
		}else{
			textView1.setText("修改密码");
		}
		// Screens taller than 1800 get text size 15 on the send button, others 16.
		if(Constant.ConValue.screenHeight>1800){
			button.setTextSize(15);
		}else{
			button.setTextSize(16);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.button1:
			if(phoneNull()){
				// The countdown starts before the request and runs whatever its result; the button
				// is disabled only when the first tick arrives a second later.
				new Thread(new Times()).start();
				gosendCode();
			}
			break;
		case R.id.goregist:
			// judgeNull shows a dialog for the first empty or short field and returns false, so
			// nothing is sent.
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
		// The dialog stays up until myHandler handles a non-empty reply.
		CustomProgressDialog.show(mContext, "正在加载", true, null);

		// The thread only builds and queues the request; Volley does the network work and calls
		// the listeners.
		new Thread(registThread).start();
	}
	Runnable registThread=new Runnable() {
		@Override
		public void run() {
			getRString();
		}
	};
	/**
	 * Receives the forgetPassword reply body as msg.obj; an empty body leaves the progress dialog
	 * open and does nothing else.
	 */
	Handler myHandler=new Handler(){ //处理消息的方法	
		public void handleMessage(Message msg) { 
			String response_str= (String)msg.obj;	

			if (!Utils.isEmpty(response_str)) {
				try {
					JSONObject response = new JSONObject(response_str);
					// org.json's get returns a String only for a quoted value, so only "error":"0"
					// counts as success; a missing key throws JSONException, which is caught and
					// printed.
					if (response.get("error").equals("0")) {
						Toast.makeText(ForgetCodeActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
						// The phone saved by judgeNull is passed on as "ph", and the "guid" extra
						// carries the literal string "guid".
						Intent i = new Intent(ForgetCodeActivity.this, LoginActivity.class);
						i.putExtra("ph", phone);
						i.putExtra("guid", "guid");
						startActivity(i);
						finish();
					}else{
						Toast.makeText(ForgetCodeActivity.this, response.getString("description"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after either outcome and after a JSON error, so the dialog closes for
				// any non-empty reply.
				CustomProgressDialog.promiss();
			}
		} 
	};
	/**
	 * Checks run in order and only the first failure is shown. phone, codeString and pswString
	 * are captured only when every check passes, and getRString sends those fields.
	 */
	private boolean judgeNull(){
		boolean has=true;

		if(code_phone.getText().toString().trim().equals("")){
			Diaglshow.showDiagl(mContext, "手机号码不能为空");
			has=false;
		} 
		else 	if(codeEdit.getText().toString().trim().equals("")){
			Diaglshow.showDiagl(mContext, "验证码不能为空");
			has=false;
		} 
		else 	if(password.getText().toString().trim().equals("")){
			Diaglshow.showDiagl(mContext, "密码不能为空");
			has=false;
		}
		else 	if(password.getText().length()<6){
			Diaglshow.showDiagl(mContext, "密码不能为小于6位");
			has=false;
		}else{

			// The phone is stored untrimmed, unlike the code and password.
			phone = code_phone.getText().toString();

			codeString =codeEdit.getText().toString().trim();
			pswString = password.getText().toString().trim();
		}
		return has;
	}

	/**
	 * Checks only the phone field before a code is requested; the code and password may still be
	 * empty.
	 */
	private boolean phoneNull(){

		boolean has=true;

		if(code_phone.getText().toString().trim().equals("")){
			Diaglshow.showDiagl(mContext, "手机号码不能为空");
			has=false;
		} 		
		return has;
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
				// Cancels other pending requests tagged "checkc" so their replies are not
				// delivered, then hands this body to myHandler.
				MyVolley.getRequestQueue().cancelAll("checkc");
				Message msg= myHandler.obtainMessage();
				msg.obj=response;
				msg.sendToTarget();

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
				Constant.getLocaldeviceId(mContext);
				try {			
					jsondata.put("code", codeString);
					jsondata.put("phone", phone);
					PackageManager pm=mContext.getPackageManager();
					jsondata.put("password", pswString);
					// Any exception skips the remaining puts: if getPackageInfo throws, code,
					// phone and password are already set but platform and version are left out.
					PackageInfo pi=pm.getPackageInfo(mContext.getPackageName(), 0);
					String ver=pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);


				} catch (Exception e) {
					e.printStackTrace();
				}
				// The whole JSON object travels as a single form parameter named "json".
				params.put("json", jsondata.toString());
				return params;
			}

		};
		// The tag ties this request to the cancelAll in onResponse.
		postRequest.setTag("checkc");
		// Timeout and retry settings come from Constant.ConValue and match those getForget uses.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	@Override
	public void onDestroy() {
		if (timer != null) {

			timer.cancel();
		}
		super.onDestroy();
	}


	private void gosendCode(){
		new Thread(forgetThread).start();
	}
	int jishi;//发送倒计时  
	/**
	 * Posts 120 ticks, one per second, counting arg1 down from 120 to 1, each with arg2 = 1 so
	 * handler updates the button.
	 */
	class Times implements Runnable{

		@Override
		public void run() {

			for(int i=120;i>=1;i--){
				try {
					// Sleeping before each send makes the first tick arrive one second after the
					// click.
					Thread.sleep(1000);//控制数字跳动的速度
					Message message=new Message();
					message.arg2=1;
					message.arg1=i;
					handler.sendMessage(message);

				} catch (InterruptedException e) {
					e.printStackTrace();
					// 被中断时重试当前这一秒
					i++;
				}

			}
		}

	}
	RequestQueue requestQueue;
	private String result;
	Runnable forgetThread=new Runnable() {
		@Override
		public void run() {
			getForget();
		}
	};
	/**
	 * The request goes on the app's shared queue, where cancelAll in the listener cancels the
	 * other pending "forget" requests.
	 */
	public void getForget(){
		requestQueue = MyVolley.getRequestQueue();
		// Asks the server at PATH + "sendCode" to send a verification code to the phone number.
		String url = Constant.ConValue.PATH+"sendCode";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Cancels other pending requests tagged "forget", for example from
						// repeated taps, then forwards the body.
						requestQueue.cancelAll("forget");
						Message msg= handler.obtainMessage();
						msg.obj=response;
						// This message keeps arg2 at 0, so handler's switch takes no branch and
						// the reply is not shown.
						msg.what=0;
						msg.sendToTarget();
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
					// The phone is read when Volley builds the body and is sent untrimmed.
					jsondata.put("phone", code_phone.getText().toString());
					jsondata.put("flag", "2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Prints the outgoing JSON, including the phone number, to standard output.
				System.out.println(jsondata.toString());
				params.put("json", jsondata.toString());
				return params;
			}

		};
		postRequest.setTag("forget");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT,	
				Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		requestQueue.add(postRequest);

	}

}
