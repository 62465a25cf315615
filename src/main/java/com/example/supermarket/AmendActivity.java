/*
 * Password-change screen. The entered password is checked, a progress dialog is shown and a
 * setPassword request is posted. The response is passed through myHandler. On error "0" the new
 * password is saved under APP_LOGIN_USER_PASSWORD and LoginActivity is opened with the phone and
 * password as extras.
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
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class AmendActivity extends Activity implements View.OnClickListener{

	private ProgressDialog progressDialog;
	private ClearEditText newPassWord;
	private EditText newSecondPassWord;
	private Button login;
	/**
	 * Set only when judgeNull accepts the input. getParams and the response handler both read it
	 * later, so it holds the value that was submitted.
	 */
	private String newpswString;
	SpUtil sp;
	private ImageButton back;
	RequestQueue requestQueue;
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private String result;
	private Context context;



	public static AmendActivity instatnce = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_amend);
		context = this;
		init();
		PushAgent.getInstance(context).onAppStart();
		ScreenManagers.getScreenManager().addActivity(this);
	}

	public void init(){	
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		newPassWord = (ClearEditText) findViewById(R.id.new_pass);
		login=(Button) findViewById(R.id.gosave);
		login.setOnClickListener(this);
		sp = new SpUtil(context);
		int screenHeight = Constant.ConValue.screenHeight;

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.gosave:
			// The request is sent only after the password passes validation.
			if (judgeNull()) {
				goThread();
			}
			
			break;
		default:
			
			break;
		}
		
	}



	@Override
	protected void onResume() {
		super.onResume();
	}



	private void goThread() {
			// A new dialog is made for each submit; the field keeps the latest one so the handler
			// can dismiss it.
			progressDialog=new ProgressDialog(this);
			progressDialog.setTitle("正在加载");
			progressDialog.setMessage("请稍后...");		
			// Only closes the dialog. The request stays queued, and a later response still saves
			// the password and opens the login screen.
			progressDialog.setButton("取消请求",new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progressDialog.dismiss();	
				}
			});
			progressDialog.show();
			getAmend();
	}
	



	/**
	 * Trims before checking. Empty input or fewer than 6 characters shows a toast and returns
	 * false. E.g. "  abc12 " trims to length 5 and is rejected, while "abc123" is stored and
	 * accepted.
	 */
	private boolean judgeNull() {
		boolean isature=false;
		if (newPassWord.getText().toString().trim().equals("")) {
			Toast.makeText(AmendActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if (newPassWord.getText().toString().trim().length()<6) {
				Toast.makeText(AmendActivity.this, "密码不能小于六位", Toast.LENGTH_SHORT).show();
			}else{
				if (newPassWord.getText().toString().trim().length()>=6) {
					newpswString = newPassWord.getText().toString().trim();
					isature=true;
				}				
			}
		}
		return isature;
	}
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A null or empty response does nothing, including leaving the dialog open.
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {				
				try {
					JSONObject response_json = new JSONObject(response_str);
					// Success is the string "0" in "error"; any other value shows the failure
					// toast.
					if (response_json.get("error").equals("0")) {
						Toast.makeText(AmendActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
						sp.putVal("APP_LOGIN_USER_PASSWORD", newpswString);
						Intent in=new Intent(AmendActivity.this, LoginActivity.class);						
						// The phone passed to this activity is forwarded under the key "ph".
						String phone = getIntent().getStringExtra("phone");
						if (phone!=null) {
							in.putExtra("ph", phone);

						}
						in.putExtra("passWord", newpswString);
						startActivity(in);
					}else{
						Toast.makeText(AmendActivity.this, "修改失败，请检查密码是否正确!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			   // Placed after the try so a parse failure still closes the dialog.
			   if (progressDialog!=null) {
				   progressDialog.dismiss();
			   }
			}
		}
	};
	/**
	 * 提交修改密码请求
	 */
	public void getAmend() {
		String url = Constant.ConValue.PATH+"setPassword";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The raw response goes to myHandler, which parses it and updates the UI.
						Message msg = myHandler.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error only shows a toast; the progress dialog stays up until
						// cancelled.
						Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>(); 
				JSONObject jsondata = new JSONObject();
				try {
					// The stored member id is encrypted with Des.encryptDES; the new password is
					// sent as entered after trimming.
					jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					jsondata.put("password", newpswString);
					PackageManager pm = context.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
					String ver = pi.versionName;
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
				} catch (Exception e) {
					// A failure here, e.g. in getPackageInfo, still posts whatever fields were
					// already put.
					e.printStackTrace();					
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

}
