/*
 * Lists the user's bound bank cards, passed in as a serialized list under "mybanklist". A footer
 * view below the list holds two controls that both open GiveMoneyActivity with the "show" amount.
 * Tapping a card opens TakeBrankMoneyActivity with that card's details and the same amount. The
 * delete label toggles the adapter's delete mode. showDelete is the MyBrankAdapter.Listener
 * callback registered in onCreate, and it posts a deleteBindBank request. Its response reaches
 * myHandler on the main thread and is parsed as the new card list, which replaces the adapter's
 * data.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.example.supermarket.adapter.MyBrankAdapter;
import com.example.supermarket.setting.GiveMoneyActivity;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomTextView;
import com.example.vo.BrankVO;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMoneyActivity extends Activity implements View.OnClickListener, MyBrankAdapter.Listener {

	Context context;
	private ImageButton back;
	private ListView select_bank;
	SpUtil sp;
	RelativeLayout add;
	MyBrankAdapter adapter;
	LayoutInflater inflater;
	String amount;
	View views;
	CustomTextView tv;
	List<BrankVO> bank, deletebank;
	boolean isEdit;
	private CustomButtonTextView take_money;
	String ver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_give);
		back = (ImageButton) findViewById(R.id.retbtn);
		tv = (CustomTextView) findViewById(R.id.delete);
		sp = new SpUtil(context);
		inflater = LayoutInflater.from(context);
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView. It also takes the list position just after the last card.
		views = inflater.inflate(R.layout.bank_footer_view, null);
		take_money = (CustomButtonTextView) views.findViewById(R.id.givebankmoney);
		add = (RelativeLayout) views.findViewById(R.id.add);
		add.setOnClickListener(this);
		select_bank = (ListView) findViewById(R.id.select_bank);
		select_bank.setOnItemClickListener(taskItem);
		select_bank.addFooterView(views);
		tv.setOnClickListener(this);
		back.setOnClickListener(this);
		take_money.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// The caller must store a List<BrankVO> under "mybanklist". If it is missing, bank is null
		// and the list gets no adapter in onCreate.
		bank = (List<BrankVO>) bundle.getSerializable("mybanklist");
		amount = bundle.getString("show");
		if (bank != null) {
			adapter = new MyBrankAdapter(context, bank);

			select_bank.setAdapter(adapter);

			adapter.registerListener(this);
		}
		// versionName is read once and sent as "version" with each delete request. It stays null
		// if the package lookup throws.
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		ScreenManagers.getScreenManager().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.delete:
			// isshow is read before showDeleteBtn is called. The label becomes 编辑 when the adapter
			// was showing delete controls and 完成 otherwise.
			if (adapter != null && adapter.list != null) {
				if (adapter.isshow) {
					tv.setText("编辑");
				} else {
					tv.setText("完成");
				}
				adapter.showDeleteBtn();
			}
			break;
		case R.id.givebankmoney: {
			Intent bank = new Intent(this, GiveMoneyActivity.class);
			bank.putExtra("show", amount);
			startActivity(bank);
			break;
		}
		case R.id.add: {
			Intent banks = new Intent(this, GiveMoneyActivity.class);
			banks.putExtra("show", amount);
			startActivity(banks);
			break;
		}
		}
	}

	AdapterView.OnItemClickListener taskItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The size check also ignores taps on the footer. For example, with 3 cards the footer
			// sits at position 3, and 3 > 3 is false.
			if (adapter != null && adapter.list != null && adapter.list.size() > arg2) {
				BrankVO vo = adapter.list.get(arg2);
				Intent in = new Intent(SelectMoneyActivity.this, TakeBrankMoneyActivity.class);
				in.putExtra("amount", amount);
				in.putExtra("bank_cardno", vo.getBank_cardno());
				in.putExtra("bank_branch", vo.getBank_branch());
				in.putExtra("bank_name", vo.getBank_name());
				in.putExtra("realname", vo.getRealname());
				in.putExtra("phone", vo.getPhone());
				in.putExtra("id_bank", vo.getId_bank());
				in.putExtra("id_account", vo.getId_account());
				// account_time is forwarded unchanged from the intent that opened this screen.
				in.putExtra("account_time", getIntent().getStringExtra("account_time"));
				startActivity(in);
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("tixianScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("tixianScreen");
	}

	/**
	 * Built on the main thread during field setup, so the adapter update runs on the UI thread. A
	 * delete response must list the remaining cards under "list", and every entry needs all ten
	 * keys read below. One missing key throws JSONException and the displayed list is left as it
	 * was.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_data = (String) msg.obj;
				System.out.println(response_data);
				deletebank = new ArrayList<BrankVO>();
				try {
					if (!Utils.isEmpty(response_data)) {
						JSONArray array = new JSONObject(response_data).getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject vobj = array.getJSONObject(i);
							BrankVO vo = new BrankVO();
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
							deletebank.add(vo);
						}
						if (adapter == null) {
							adapter = new MyBrankAdapter(context, deletebank);
							select_bank.setAdapter(adapter);
						} else {
							// The existing adapter keeps its registered listener and only has its
							// list swapped, so later deletes still reach showDelete.
							adapter.list = deletebank;
							adapter.notifyDataSetChanged();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/*******
	 * Purpose: 请求方法，删除绑定的用户银行卡
	 ******************************************************************************/
	public void resquestDelete(final String id_account) {
		String url = Constant.ConValue.PATH + "deleteBindBank";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Drops any other queued request tagged "deleteBindBank" once this one has
				// answered.
				MyVolley.getRequestQueue().cancelAll("deleteBindBank");
				Message msg = myHandler.obtainMessage();
				try {
					// A null response leaves what at 0, so the message lands in the default branch
					// and the list is not changed.
					if (null != response) {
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
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					// id_member is read from SpUtil, DES-encrypted and sent only when non-empty.
					// id_account is sent as given. Any exception is printed, and the params may
					// then be returned without the json field.
					if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
						jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("id_account", id_account);
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// 设置标签
		postRequest.setTag("deleteBindBank");
		// 设置Volley超时时间
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		// 加入请求队列
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Called through the adapter's listener. A null id_account is ignored; otherwise the delete
	 * request is posted at once, with no confirmation step in this class.
	 */
	@Override
	public void showDelete(String id_account) {
		if (id_account != null) {
			resquestDelete(id_account);
		}
	}

}
