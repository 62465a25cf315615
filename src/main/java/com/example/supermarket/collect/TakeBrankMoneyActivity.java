/*
 * Lets the member withdraw an amount to a bank card whose details arrive as Intent extras.
 * onCreate reads those extras through getString, which fills in the card label, the balance hint
 * and the arrival time. Pressing the submit button stores the entered amount and calls goThread.
 * Its worker thread checks connectivity and queues a POST to bindBankCard, with the body built by
 * getParams. The reply reaches myHandler on the main thread. Error "0" opens
 * TakeBrankSucressActivity with the amount, bank name, card number and arrival time, and any other
 * code toasts the server's description. The activity also registers itself with the shared
 * ScreenManagers, on which the success screen later calls exit().
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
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
import com.example.supermarket.R;
import com.example.supermarket.adapter.TakeBrankAdapter;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;
import com.example.view.CustomButtonTextView;
import com.example.vo.BrankVO;
import com.example.vo.TakeBrankVO;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeBrankMoneyActivity extends Activity implements
		View.OnClickListener {
	private ImageButton back;
	private CustomButtonTextView goTake;
	/**
	 * Card, holder and balance data come from the launching Intent in getString; amount is set
	 * only when the user submits.
	 */
	String bank_cardno, bank_branch, bank_name, realname, phone, id_bank, id_account, amount, ver,account_time;
	TakeBrankAdapter adapter;
	BrankVO vo;
	List<TakeBrankVO> list;
	Context context;
	ScreenManagers sc;
	private ClearEditText brank_name, brank_money;
	SpUtil sp;
	private TextView tv_time;
	/***
	 * 加载进度条
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_takebrankmoney);
		sc = ScreenManagers.getScreenManager();
		back = (ImageButton) findViewById(R.id.retbtn);
		brank_name = (ClearEditText) findViewById(R.id.brank_name);
		brank_money = (ClearEditText) findViewById(R.id.bank_money);
		goTake = (CustomButtonTextView) findViewById(R.id.givebankmoney);
		tv_time = (TextView) findViewById(R.id.tv_time);
		sp = new SpUtil(context);
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Must follow the findViewById calls, because getString writes into brank_name,
		// brank_money and tv_time.
		getString();
		goTake.setOnClickListener(this);
		back.setOnClickListener(this);
		sc.addActivity(this);
	}

	/**
	 * Runs on a plain thread. If AppTools.isConnect reports a connection it queues the request;
	 * otherwise the Runnable from AppTools.noNetwork is posted to the main thread through
	 * myHandler.
	 */
	Runnable loginThread = new Runnable() {
		public void run() {
			if (AppTools.isConnect(context)) {
				resquestLogon();
			} else
				myHandler.post(AppTools.noNetwork(context));
		}
	};

	/**
	 * The dialog opens before the thread starts. CustomProgressDialog.promiss() in myHandler
	 * closes it once a non-empty response is handled; AppTools.noNetwork or the error listener
	 * closes it when no request can be made or it fails.
	 */
	private void goThread() {
		CustomProgressDialog.show(context,
				Constant.ConValue.LONDING, true, null);
		new Thread(loginThread).start();
	}

	/**
	 * 页面统计
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("moneyScreen");
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("moneyScreen");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.givebankmoney:
			// toString never returns null, so only the empty check matters. amount keeps the text
			// for the success screen, while getParams reads the field again when Volley builds the
			// body.
			if (brank_money.getText().toString() != null && !brank_money.getText().toString().equals("")) {
				amount = brank_money.getText().toString();
				goThread();
			} else {
				Toast.makeText(getApplicationContext(), "请输入提现金额!",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.retbtn:
			finish();
			break;
		default:
			break;
		}
	}

	public void getString() {
		 bank_cardno = getIntent().getStringExtra("bank_cardno");
		 bank_branch = getIntent().getStringExtra("bank_branch");
		 bank_name = getIntent().getStringExtra("bank_name");
		 realname = getIntent().getStringExtra("realname");
		 phone = getIntent().getStringExtra("phone");
		 id_bank = getIntent().getStringExtra("id_bank");
		 id_account = getIntent().getStringExtra("id_account");
		 account_time = getIntent().getStringExtra("account_time");
		 // The balance hint appears only above 20: "35.5" shows it and "20" does not. A
		 // non-numeric extra makes Float.parseFloat throw NumberFormatException.
		 String admounts = getIntent().getStringExtra("amount");
		if(admounts!=null&&!"".equals(admounts)){
			if(Float.parseFloat(admounts)>20){
				brank_money.setHint("当前零钱金额为"+admounts+"元");
			}
		}
		String card;
		// Shown when bank_branch is set and bank_cardno has at least 4 characters, the slice
		// taken from bank_cardno. Example: "12345678" becomes "5678".
		if (bank_branch != null && bank_cardno != null && bank_cardno.length() >= 4) {
			card = bank_cardno.substring(bank_cardno.length() - 4);
			brank_name.setText(bank_name + "  "+"尾号"+card);
		}
		// The arrival line is set only when the extra is present; otherwise the layout's own text
		// stays.
		if(account_time!=null){
			tv_time.setText("预计"+ account_time+ "前到账");
		}
		
	}

	/**
	 * Queues the withdrawal POST tagged "bank". The success listener cancels every other request
	 * with that tag before handing the reply to myHandler. A null reply leaves what at 0, so the
	 * handler ignores it.
	 */
	public void resquestLogon() {
		String url = Constant.ConValue.PATH + "bindBankCard";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(final String response) {
						// 请求成功
						MyVolley.getRequestQueue().cancelAll("bank");
						Message msg = myHandler.obtainMessage();
						try {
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
						// On failure both dialogs are closed before the toast, so the form can be
						// submitted again.
						if (progressDialog != null)
							progressDialog.dismiss();
						CustomProgressDialog.promiss();
						// 请求失败
						Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			// Builds the body when Volley sends it. Each card field goes out as an empty string
			// when null or empty, so those keys are always present; id_bank and id_account are
			// only null-checked. id_member is DES-encrypted and sent only when stored. All values
			// travel as one JSON string under the form key "json", and an exception before the
			// final put returns an empty map.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					if (sp.getString("id_member") != null && !sp.getString("id_member").equals(""))
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					if (brank_money.getText() != null && !brank_money.getText().equals(""))
						jsondata.put("amount", brank_money.getText().toString().trim());
					else
						jsondata.put("amount", "");
					if (bank_cardno != null && !bank_cardno.equals(""))
						jsondata.put("bank_cardno", bank_cardno);
					else
						jsondata.put("bank_cardno", "");
					if (realname != null && !realname.equals(""))
						jsondata.put("realname", realname);
					else
						jsondata.put("realname", "");
					if (phone != null && !phone.equals(""))
						jsondata.put("phone", phone);
					else
						jsondata.put("phone", "");
					if (id_bank != null)
						jsondata.put("id_bank", id_bank);
					else
						jsondata.put("id_bank", "");
					if (id_account != null)
						jsondata.put("id_account", id_account);
					else
						jsondata.put("id_account", "");
					if (bank_branch != null && !bank_branch.equals(""))
						jsondata.put("bank_branch", bank_branch);
					else
						jsondata.put("bank_branch", "");
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			};
		};
		postRequest.setTag("bank");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	Handler myHandler = new Handler() {
		// Success needs error to be the JSON string "0". get returns the value as parsed, so a
		// numeric 0 would not equal the String "0" and would lead to the description toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					System.out.println("提现:"+response_str);
					try {
						JSONObject response = new JSONObject(response_str);
						if (response.get("error").equals("0")) {
							// account_time is required on success. If it is missing, JSONException
							// skips navigation, but the finally block still closes the dialog.
							String amount_time = response.getString("account_time");
							Intent in = new Intent(TakeBrankMoneyActivity.this, TakeBrankSucressActivity.class);
							// The key "show" carries the entered amount, and
							// TakeBrankSucressActivity reads it under that name.
							in.putExtra("show", amount);
							in.putExtra("bank_name", bank_name);
							in.putExtra("bank_cardno", bank_cardno);
							in.putExtra("amount_time", amount_time);
							startActivity(in);
						} else {
							Toast.makeText(TakeBrankMoneyActivity.this,
									response.getString("description"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Closes the dialog after the success, error-code and JSON-failure paths
						// alike.
						CustomProgressDialog.promiss();
					}
				}
			}
		}
	};
}
