/*
 * Collects bank card details and a withdrawal amount, posts them to the server's bindBankCard
 * endpoint, and opens TakeBrankSucressActivity when the reply is accepted. A click on the submit
 * view runs judgeNull, which validates the form and copies the trimmed field values into the
 * string fields that the request and the success screen read. goThread then shows a progress
 * dialog and runs loginThread on a new thread, which enqueues the Volley request; the reply is
 * relayed to myHandler for parsing. judgeNull refuses to submit while the bank name view is empty,
 * and that view is filled from SelectBrankActivity's result in onActivityResult.
 */
package com.example.supermarket.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.collect.SelectBrankActivity;
import com.example.supermarket.collect.TakeBrankSucressActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomEiteTextView;
import com.example.view.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GiveMoneyActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private ClearEditText userName;
	private ClearEditText bank;
	private ClearEditText bankName;
	private RelativeLayout select_brank;
	CustomTextView brank_mingcheng;
	CustomTextView bank_text;

	private ClearEditText bank_money;
	private CustomButtonTextView login;

	private ProgressDialog progressDialog;
	private String mingchengString;
	/**
	 * Holds the card number read from the bank field (R.id.login_name); it is sent as bank_cardno.
	 */
	private String bankNameString;
	/**
	 * Holds the branch text read from the bankName field (R.id.bank); it is sent and forwarded as
	 * bank_branch.
	 */
	private String bankString;
	private String username;
	private String money;
	/**
	 * Raw amount text captured at submit time; it is handed to the success screen as the show
	 * extra.
	 */
	private String moneys;
	private Context mContext;
	private SpUtil cookie;

	/**
	 * Message codes for myHandler; only SUCESS has work, and a message left with what 0 matches no
	 * case.
	 */
	private static final int SUCESS = 1;
	private static final int FALIURE = 2;

	SuperMarketApplication application;
	String ver;
	ScreenManagers sc;
	private CustomEiteTextView giverecord;
	String amount;
	/**
	 * bank_name and id_bank arrive from SelectBrankActivity's result; id_account goes out as an
	 * empty string whenever it is null or empty.
	 */
	String bank_name, id_bank, id_account;
	private String phone;

	/**
	 * Runs on the thread started by goThread; with no connection it posts AppTools' no-network
	 * runnable to myHandler instead of enqueuing the request.
	 */
	Runnable loginThread = new Runnable() {

		@Override
		public void run() {
			if (AppTools.isConnect(mContext))
				resquestLogon();
			else
				myHandler.post(AppTools.noNetwork(mContext));
		}
	};

	/**
	 * Created on the activity's thread, so parsing, the Toast and startActivity run there rather
	 * than on the worker or network thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SUCESS:
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					System.out.println("提现:" + response_str);
					JSONObject response;
					try {
						response = new JSONObject(response_str);
						// get returns the raw JSON value, so only a string "0" counts as success;
						// any other value shows the server's description text.
						if (response.get("error").equals("0")) {
							amount = response.getString("amount");
							String amount_time = response
									.getString("account_time");
							Intent in = new Intent(GiveMoneyActivity.this,
									TakeBrankSucressActivity.class);
							// Extras for the success screen: show is the amount text, bank_branch
							// the branch text, bank_name the chosen bank and bank_cardno the card
							// number.
							in.putExtra("show", moneys);
							in.putExtra("bank_branch", bankString);
							in.putExtra("bank_name", bank_name);
							in.putExtra("bank_cardno", bankNameString);
							in.putExtra("amount_time", amount_time);
							startActivity(in);
						} else {
							Toast.makeText(GiveMoneyActivity.this,
									response.getString("description"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Dismisses the progress dialog from goThread whether parsing succeeds or
						// throws, as long as the reply text is non-empty.
						CustomProgressDialog.promiss();
					}

				}
				break;
			case FALIURE:
				break;
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_givemoney);
		mContext = this;
		application = (SuperMarketApplication) getApplication();
		init();
		ScreenManagers.getScreenManager().addActivity(this);
	}

	public void init() {
		back = (ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		userName = (ClearEditText) findViewById(R.id.give_bank_username);
		bank = (ClearEditText) findViewById(R.id.login_name);
		brank_mingcheng = (CustomTextView) findViewById(R.id.branke_mingcheng);
		bank_text = (CustomTextView) findViewById(R.id.bank_text);
		bankName = (ClearEditText) findViewById(R.id.bank);
		bank_money = (ClearEditText) findViewById(R.id.give_money_count);
		login = (CustomButtonTextView) findViewById(R.id.givebankmoney);
		select_brank = (RelativeLayout) findViewById(R.id.select_bankname);
		select_brank.setOnClickListener(this);
		login.setOnClickListener(this);

		cookie = new SpUtil(mContext);
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			// ver is the installed versionName and is sent with each request; if the lookup throws
			// it stays null.
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// An optional current balance passed as show only becomes hint text; it does not limit
		// what may be entered.
		String admounts = getIntent().getStringExtra("show");
		if (admounts != null) {
			bank_money.setHint("当前零钱金额为" + admounts + "元");
		}

	}

	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.retbtn:
			finish();
			break;
		case R.id.select_bankname:

			Intent in = new Intent(GiveMoneyActivity.this,
					SelectBrankActivity.class);
			// id_bank is null until a bank has been chosen once; after that the current choice is
			// passed back when the picker is reopened.
			in.putExtra("id_bank", id_bank);
			startActivityForResult(in, 1);
			break;
		case R.id.givebankmoney:
			if (judgeNull()) {
				// A stored phone number is required: without one the user is offered
				// UserInfoActivity and no request is made.
				if (cookie.getString("phone") == null
						|| cookie.getString("phone").equals("")) {
					showdialog();
					return;
				}
				moneys = bank_money.getText().toString();
				goThread();
			}
			break;
		default:
			break;
		}
	}

	private void goThread() {
		CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true,
				null);
		new Thread(loginThread).start();
	}

	private boolean judgeNull() {

		boolean valid = false;
		// Checks run in this order and stop at the first empty field, so with both card number and
		// name blank only the card number message appears. The amount field is not checked.
		if (bank.getText().toString().trim().equals("")) {
			Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
		} else if (brank_mingcheng.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请选择开户行", Toast.LENGTH_SHORT).show();
		} else if (bankName.getText().toString().trim().equals("")) {
			Toast.makeText(this, "支行信息不能为空", Toast.LENGTH_SHORT).show();
		} else if (userName.getText().toString().trim().equals("")) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		}
		else {
			valid = true;
			// Values are copied only when every check passes, so the request always sees the
			// fields from the last valid submit.
			mingchengString = brank_mingcheng.getText().toString().trim();
			bankNameString = bank.getText().toString().trim();
			bankString = bankName.getText().toString().trim();
			username = userName.getText().toString().trim();
			money = bank_money.getText().toString().trim();

		}
		return valid;

	}

	public void resquestLogon() {
		String url = new StringBuilder(Constant.ConValue.PATH).append(
				"bindBankCard").toString();
		final StringRequest postRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Cancels any other queued request tagged bank before relaying this reply.
						MyVolley.getRequestQueue().cancelAll("bank");
						Message msg = myHandler.obtainMessage();
						try {
							// A null reply still sends a message, but with what left at 0
							// myHandler ignores it.
							if (null != response) {

								msg.what = SUCESS;
								msg.obj = response;
							}
							msg.sendToTarget();
						} catch (NetWorkConnectionException e) {
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// On a network error the progress dialog is dismissed and a toast shown;
						// myHandler is not involved.
						CustomProgressDialog.promiss();
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {

					// id_member is DES-encrypted via Des and omitted when absent; every other key
					// is always present, defaulting to an empty string.
					if (cookie.getString("id_member") != null
							&& !cookie.getString("id_member").equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(cookie.getString("id_member")));
					}
					jsondata.put("version", ver);
					jsondata.put("platform", "android");
					if (bank_money.getText() != null
							&& !bank_money.getText().equals("")) {
						jsondata.put("amount", bank_money.getText().toString()
								.trim());
					} else {
						jsondata.put("amount", "");
					}
					jsondata.put("bank_cardno", bankNameString);
					jsondata.put("realname", username);
					if (cookie.getString("phone") != null
							&& !cookie.getString("phone").equals("")) {
						jsondata.put("phone", cookie.getString("phone"));
					} else {
						jsondata.put("phone", "");
					}
					if (id_bank != null) {
						jsondata.put("id_bank", id_bank);
					} else {
						jsondata.put("id_bank", "");
					}
					if (id_account != null && !id_account.equals("")) {
						jsondata.put("id_account", id_account);
					} else {
						jsondata.put("id_account", "");
					}
					jsondata.put("bank_branch", bankString);

					// The put sits inside the try, so any exception while building the JSON
					// returns an empty map and the request carries no json field.
					params.put("json", jsondata.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		// The tag lets onResponse cancel sibling requests; timeout and retry counts come from
		// Constant.ConValue.
		postRequest.setTag("bank");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	public void showdialog() {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("请填写电话号码")

				.setPositiveButton("立即完善", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent in = new Intent(GiveMoneyActivity.this,
								UserInfoActivity.class);
						startActivity(in);

					}
				})

				.create();

		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries data updates the bank choice, whatever requestCode or resultCode
		// are; a missing bank_name clears the shown name, which makes judgeNull block submission.
		super.onActivityResult(requestCode, resultCode, data);
		// 拿到传进来的数据
		if (data != null) {
			Bundle bundleData = data.getExtras();
			bank_name = bundleData.getString("bank_name");
			id_bank = bundleData.getString("id_bank");

			if (bank_name != null) {
				brank_mingcheng.setText(bank_name);
			} else {
				brank_mingcheng.setText("");
			}
		}
	}
}
