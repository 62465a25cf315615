/*
 * Shows the balance passed in the "money" extra and turns the "cashout_rule" extra into one or
 * more rule text views. Tapping the take-money button shows a progress dialog and posts a
 * "getMyBank" request on the Volley queue. The listener forwards the raw reply to myHandler on the
 * main thread, which parses it into BrankVO objects. It then opens SelectMoneyActivity with the
 * bank list, or GiveMoneyActivity when the reply has no "list". The version name read in onCreate
 * is kept in ver and sent with the request; the class also holds static full-width/half-width text
 * helpers.
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.example.supermarket.setting.GiveMoneyActivity;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomTextView;
import com.example.vo.BrankVO;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeMoneyActivity extends Activity implements View.OnClickListener {

	private ImageButton back;
	Context context;
	private CustomButtonTextView take_money;
	Toast toast;
	CustomTextView tv;
	SpUtil sp;
	CustomTextView  give_record;
	CustomTextView show_money;
	CustomTextView show_guizeone,show_guizetwo,show_guizethree,show_guizefour,show_guizefive;
	 private LinearLayout market_take_money;
	List<BrankVO> brank_list;
	/**
	 * Balance text from the "money" extra; it is forwarded unchanged as the "show" extra to
	 * whichever screen opens next.
	 */
	String show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_takemoney);
		back = (ImageButton) findViewById(R.id.retbtn);
		sp=new SpUtil(context);
		take_money=(CustomButtonTextView) findViewById(R.id.btn_take_money);
		show_money=(CustomTextView) findViewById(R.id.show_money);
		
		market_take_money=(LinearLayout) findViewById(R.id.market_take_money);
		String cashout_rule=getIntent().getStringExtra("cashout_rule");
		if (cashout_rule!=null) {
			
			market_take_money.removeAllViews();
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin=30;
			// Html.fromHtml strips the markup, and trim makes charAt(0) see the first visible
			// character.
			String text=Html.fromHtml(cashout_rule).toString().trim();
			
			
			// Only text starting with '1' is treated as a numbered list; everything else becomes
			// one view.
			if (!text.isEmpty() && text.charAt(0)=='1') {
				// Splitting on digit-dot drops the numbers, e.g. "1.Min 10 2.Fee 1%" gives ["",
				// "Min 10 ", "Fee 1%"]; arr[0] is empty because the text begins with a match.
				String[] arr=text.split("\\d\\.");
				
				// No digit-dot found (e.g. "100 yuan"), so the whole text is shown once with "1."
				// in front.
				if (arr.length==1) {
					CustomTextView tv=new CustomTextView(context);
					tv.setLayoutParams(params);
					tv.setText("1."+arr[0].trim());
					tv.setLineSpacing(12, 1);//设置行间距
					market_take_money.addView(tv);
				}else {
					
					// Starts at 1 to skip the empty leading piece; the shown numbers come from the
					// position i, not from the original text.
					for (int i = 1; i < arr.length; i++) {
						CustomTextView tv=new CustomTextView(context);
						tv.setLayoutParams(params);
						tv.setText(i+"."+arr[i].trim());
						tv.setLineSpacing(12, 1);//设置行间距
						market_take_money.addView(tv);
					}
				}
				
			}else{
				CustomTextView tv=new CustomTextView(context);
				tv.setLayoutParams(params);
				tv.setText(text);
				tv.setLineSpacing(12, 1);//设置行间距
				market_take_money.addView(tv);
			}
			
		}
		give_record=(CustomTextView) findViewById(R.id.give_record);
		give_record.setOnClickListener(this);
		back.setOnClickListener(this);
		take_money.setOnClickListener(this);

		// 弹出框的自定义布局
		LayoutInflater inflater = getLayoutInflater();

		// A centred toast with a custom layout is prepared here, and its text view is kept in tv.
		View layout = inflater.inflate(R.layout.toastbg, null);
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		tv = (CustomTextView) layout.findViewById(R.id.TextViewInfo);
		show=getIntent().getStringExtra("money");
		
		// Only a non-empty amount replaces whatever show_money holds from the layout.
		if (show!=null&&!show.equals("")) {
		show_money.setText(show);
		}
		PackageManager pm = context.getPackageManager();
		try {
			// If the lookup fails, ver stays null and the request is sent without a usable
			// version.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ScreenManagers.getScreenManager().addActivity(this);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// The page name matches the one started in onResume, so each visit is timed as one page.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("tixianbankScreen");
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("tixianbankScreen");
	}

	/**
	 * No thread is started: the dialog is shown first, then the request is queued; the handler or
	 * the error listener closes it again.
	 */
	private void goThread() {

		CustomProgressDialog.show(context, Constant.ConValue.LONDING, true, null);
		resquestLogon();

	}

	private static final int SUCCESS = 1;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may start
	 * activities.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				brank_list=new ArrayList<BrankVO>();
				String response_str = (String) msg.obj;
				System.out.println("getMyBank:"+response_str);
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						// get returns an Object, so only the string "0" passes; a numeric 0 would
						// not.
						if (response.get("error").equals("0")) {

							// The presence of "list" alone picks the target: an empty array still
							// opens SelectMoneyActivity, while a missing key opens
							// GiveMoneyActivity.
							if (response.has("list")) {
								JSONArray array = response.getJSONArray("list");
								for (int i = 0; i < array.length(); i++) {
									JSONObject vobj = array.getJSONObject(i);

									BrankVO vo = new BrankVO();

									// getString throws if any field is missing, which abandons the
									// whole parse with no navigation.
									vo.setBank_branch(vobj.getString("bank_branch"));
									vo.setBank_cardno(vobj.getString("bank_cardno"));
									vo.setBank_name(vobj.getString("bank_name"));
									vo.setId_account(vobj.getString("id_account"));
									vo.setId_bank(vobj.getString("id_bank"));
									vo.setRealname(vobj.getString("realname"));
									vo.setPhone(vobj.getString("phone"));
									vo.setLogo(vobj.getString("logo"));
									vo.setBg_color(vobj.getString("bg_color"));
									vo.setBg_logo(vobj.getString("bg_logo"));

									brank_list.add(vo);
								}
								Bundle bundle = new Bundle();
								Intent bank = new Intent(TakeMoneyActivity.this,SelectMoneyActivity.class);
								bundle.putSerializable("mybanklist",(Serializable) brank_list);
								bank.putExtra("show", show);
								bank.putExtras(bundle);
								// account_time is read after the bank list, so a missing value
								// throws before startActivity is called.
								bank.putExtra("account_time", response.getString("account_time"));
								System.out.println(response.getString("account_time"));
								TakeMoneyActivity.this.startActivity(bank);

							} else {

									Intent bank = new Intent(TakeMoneyActivity.this,GiveMoneyActivity.class);
									bank.putExtra("show", show);
									TakeMoneyActivity.this.startActivity(bank);
								
								
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after success or a JSON error alike, but only for a non-empty reply.
					CustomProgressDialog.promiss();
				}
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.retbtn:
			TakeMoneyActivity.this.finish();
			break;
		
		case R.id.give_record:
			Intent give=new Intent(this,TakeBrankActivity.class);
			startActivity(give);
			break;
			
		case R.id.btn_take_money:
			goThread();
			break;
			
		}

	}

	/**
	 * 全角转换为半角
	 */
	public static String ToDbc(String input) {
		// The full-width space (12288) becomes 32, and 65281–65374 shift down by 65248, e.g. '！'
		// 65281 becomes '!' 33.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 半角转换为全角
	 */
	public static String ToSBC(String input) {
		// The reverse of ToDbc: space becomes 12288 and every char below 127 shifts up by 65248,
		// e.g. 'A' 65 becomes 65313.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			if (c[i] < 127)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}
	

	public void resquestLogon() {
		String com_url = Constant.ConValue.PATH;

		String url = com_url + "getMyBank";

		StringRequest postRequest = new StringRequest(Request.Method.POST, url,

		new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				// Cancels any other queued request tagged "bank", such as one from a repeated tap.
				MyVolley.getRequestQueue().cancelAll("bank");
				// A null reply leaves what at 0, which the handler's switch ignores.
				Message msg = myHandler.obtainMessage();
				try {
					if (response != null) {

						msg.what = SUCCESS;
						msg.obj = response;

					}
					msg.sendToTarget();

				} catch (NetWorkConnectionException e) {

				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// The dialog is closed here because myHandler never receives a message on failure.
				CustomProgressDialog.promiss();
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();

			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when building the body; all fields travel as one form field
				// "json". id_member is DES-encrypted and omitted when absent or empty.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();

				try {
					if (sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")) {
						jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};

		// This tag is what cancelAll("bank") in the listener matches.
		postRequest.setTag("bank");
		
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	/**
	 * Set once in onCreate and read in getParams.
	 */
	String ver;
	  //全角标点替换为半角，并去掉『』
		public static String stringFilter(String str)   {
		// Example: "【提示】：『A』" becomes "[提示]:A" after the replacements, the bracket removal and the
		// trim.
		String s = str.replaceAll("【", "[").replaceAll("】", "]")
			.replaceAll("！","!").replaceAll("：",":");
			String regEx="[『』]"; // 清除掉特殊字符
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(s);
			return m.replaceAll("").trim(); 
			}


}
