/*
 * Checks a phone number the user types against the server and, on success, stores the returned
 * member profile locally and closes the screen. A button click validates the input, shows a
 * progress dialog and starts a thread that only queues a Volley POST. The response body goes
 * through a Handler to the UI thread, where it is parsed. The progress dialog, the preferences
 * wrapper and phoneString are shared between the click path, the request parameters and the
 * handler.
 */
package com.example.supermarket.setting;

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
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneActivity extends Activity implements View.OnClickListener{
	private ImageButton back;
	private EditText userName;
	private Button gocheck;
	
	private ProgressDialog progressDialog;
	private String result;
	private String phoneString;
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;
	private Context mContext;
	RequestQueue requestQueue;
	private SpUtil cookie;
	String phone;
	String ver;
	SuperMarketApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkphone);
		// Optional prefill. It is null when the starter passed no "phone" extra, and then the
		// field starts empty.
		phone=getIntent().getStringExtra("phone");
		mContext = this;
		cookie=new SpUtil(mContext);
		application=(SuperMarketApplication) getApplication();
		// init reads phone, so phone must be assigned before this call.
		init();
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),
					0);
			// Sent as "version" in the request body. It stays null if the package lookup fails.
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	public void init(){
		back = (ImageButton)findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		userName = (EditText)findViewById(R.id.check_phone);
		if (phone!=null) {
			userName.setText(phone);
		}
		gocheck = (Button)findViewById(R.id.gocheck);
		gocheck.setOnClickListener(this);
	
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.retbtn: finish() ; break ;
		// The request only goes out when judgeNull accepts the input, and that check also fixes
		// phoneString for getParams.
		case R.id.gocheck: if (judgeNull()) {
			goThread();
		} ;break ;
		}
	}
	private void goThread() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍后...");
		// This button only closes the dialog. The queued request is not cancelled, so a late
		// response is still handled and can still finish the activity.
		progressDialog.setButton("取消请求",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
		progressDialog.show();
		// The thread only builds and queues the request. Volley does the network work on its own
		// threads, so this thread ends right after the add.
		new Thread(checkThread).start();
	}
	
	/**
	 * Returns true only for non-blank trimmed input. It also sets phoneString, which getParams
	 * sends, and saves the number under "phone" before the request goes out.
	 */
	private boolean judgeNull() {
		boolean flag = false;
		if (userName.getText().toString().trim().equals("")) {
			Toast.makeText(this, "手机号为空", Toast.LENGTH_SHORT).show();
		} else {
			phoneString = userName.getText().toString().trim();
			cookie.putVal("phone", phoneString);
			cookie.commit();
			
			flag = true;
		}
		return flag;
	}
	Runnable checkThread=new Runnable() {
		
		@Override
		public void run() {
			getRString();
		}
	};
	public void getRString(){
		String url = Constant.ConValue.PATH+"validatePhone";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	// Drops any other request still queued under the same "check" tag, such as
			        	// one from a second tap.
			        	MyVolley.getRequestQueue().cancelAll("check");
			        	// The handler's Looper is the main one, so parsing and UI updates happen
			        	// on the UI thread.
			        	Message msg=myHandler.obtainMessage();
						msg.obj=response;
						msg.sendToTarget();
			        } 
			    },
			    new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			            // On a network or timeout error the dialog is dismissed here, because the
			            // handler never receives a message.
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
						
						// id_member is read from storage at send time and DES-encrypted, while the
						// phone is sent as typed.
						jsondata.put("id_member",Des.encryptDES(cookie.getString("id_member")));
						jsondata.put("phone", phoneString);
						jsondata.put("version", ver);
						jsondata.put("platform", "android");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Everything travels as one form field, "json", that holds the serialized
					// object. If a put throws, the fields added before it are still sent.
					params.put("json", jsondata.toString());
		            return params;
		        }
		        };
		        postRequest.setTag("check");
		        // The arguments are the initial timeout, the retry count and the backoff
		        // multiplier, all taken from Constant.
		        postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		        MyVolley.getRequestQueue().add(postRequest);
	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity.
	 */
	Handler myHandler=new Handler(){
		public void handleMessage(Message msg){
			String response_str=(String) msg.obj;
			if(!Utils.isEmpty(response_str)){
				try {
					JSONObject response=new JSONObject(response_str);
					// Matches only a string value "0". Other values show the server's description,
					// and a missing "error" key throws into the catch below.
					if(response.get("error").equals("0")){
						Toast.makeText(CheckPhoneActivity.this, "验证成功",
								Toast.LENGTH_SHORT).show();
						JSONObject userobj = response.getJSONObject("memberlist");
						
						// Every field is required: a missing one throws before saveinfo runs, so
						// nothing is stored and the screen stays open. id_member_info goes through
						// get().toString(), so it need not be a JSON string.
						saveinfo(userobj.getString("sex"),
								userobj.getString("name"),
								userobj.getString("phone"),
								userobj.getString("age"),
								userobj.getString("address"),
								userobj.getString("head"),
								userobj.get("id_member_info").toString(),
								userobj.getString("id_member"),
								userobj.getString("validate"));
						
						
						finish();
					}else{
						Toast.makeText(CheckPhoneActivity.this, response.getString("description"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}
	};
	/**
	 * Overwrites the "phone" stored by judgeNull with the server's number, and stores
	 * id_member_info under the key "APP_ID_MEMBER_INFO". One commit at the end writes all nine
	 * values.
	 */
	public void saveinfo(String sex,String name,String mobilephone,
			String age,String adrress,String head,
			String id_member_info,String id_member ,String validate){
		cookie.putVal("sex", sex);
		cookie.putVal("name", name);
		cookie.putVal("phone", mobilephone);
		cookie.putVal("age", age);
		cookie.putVal("address", adrress);
		cookie.putVal("head", head);
		cookie.putVal("APP_ID_MEMBER_INFO",id_member_info);
		cookie.putVal("id_member", id_member);
		cookie.putVal("validate", validate);
		cookie.commit();
	}
}
