/*
 * Shows the bank list fetched from the server and returns the chosen bank to the activity that
 * launched it. onCreate reads an optional id_bank extra as the current selection and opens a
 * progress dialog. It then posts a getBankList request on the shared Volley queue. The response is
 * wrapped in a Message for myHandler on the main thread. There the JSON list is parsed into
 * SelectBrankVO items, the SelectBrankAdapter is created or refreshed, and the dialog is
 * dismissed. Tapping a row puts bank_name and id_bank into the launching intent, sets it as the
 * result and finishes.
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.NetWorkConnectionException;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.SelectBrankAdapter;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.vo.SelectBrankVO;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBrankActivity extends Activity implements View.OnClickListener {

	Context context;
	private ImageButton back;
	private ListView select_bank;

	CustomProgressDialog cpd;

	SelectBrankAdapter adapter;
	List<SelectBrankVO> list;
	SpUtil sp;
	String id_bank, id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_brank);
		back = (ImageButton) findViewById(R.id.retbtn);
		sp = new SpUtil(context);
		select_bank = (ListView) findViewById(R.id.brank_gird);
		select_bank.setOnItemClickListener(taskItem);
		back.setOnClickListener(this);

		// id is given to the SelectBrankAdapter constructor once the first response arrives. An
		// absent or empty extra becomes "0".
		id_bank = getIntent().getStringExtra("id_bank");
		if (id_bank != null && !id_bank.equals("")) {
			id = id_bank;
		} else {
			id = "0";
		}
		goThread();

	}

	/**
	 * The dialog is created once and shown again on later calls. The handler dismisses it after
	 * processing a response.
	 */
	private void goThread() {
		if (cpd == null) {
			cpd = CustomProgressDialog.show(context, Constant.ConValue.LONDING, true, null);
		} else {
			cpd.show();
		}
		resquestLogon();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		}
	}

	// 银行卡点击事件
	AdapterView.OnItemClickListener taskItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (adapter.list != null && adapter.list.size() > 0) {
				SelectBrankVO vo = adapter.list.get(arg2);
				// Reusing getIntent() means the result carries the caller's original extras
				// alongside bank_name and id_bank.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("bank_name", vo.getBank_name());
				bundle.putString("id_bank", vo.getId_bank());
				intent.putExtras(bundle);
				// Result code 0 is the value of Activity.RESULT_CANCELED, so a caller reading the
				// chosen bank must not filter on RESULT_OK.
				SelectBrankActivity.this.setResult(0, intent);
				// The adapter's id_bank is set to the tapped bank and the list is redrawn before
				// the activity closes.
				adapter.id_bank = vo.getId_bank();
				adapter.notifyDataSetChanged();
				SelectBrankActivity.this.finish();
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("bankScreen");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("bankScreen");
	}

	@Override
	protected void onDestroy() {

		if (cpd != null || cpd.isShowing()) {
			CustomProgressDialog.promiss();
		}
		super.onDestroy();
	}

	/**
	 * Created on the main thread during field setup, so handleMessage runs there and may update
	 * the ListView. Only what == 1 carries a response. An empty response or a JSONException leaves
	 * the adapter unchanged, but the dialog is still dismissed afterwards.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				System.out.println(response_str);
				list = new ArrayList<SelectBrankVO>();
				try {
					if (!Utils.isEmpty(response_str)) {
						// Expects an object holding an array under "list", whose entries have
						// id_bank, bank_name and logo. If any key is missing, getString throws and
						// the whole update is skipped.
						JSONArray array = new JSONObject(response_str).getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							SelectBrankVO select = new SelectBrankVO();
							select.setId_bank(obj.getString("id_bank"));
							select.setBank_name(obj.getString("bank_name"));
							select.setLogo(obj.getString("logo"));
							list.add(select);
						}
						// The first response builds the adapter with the selected id. Later
						// responses only swap its list and notify.
						if (adapter == null) {
							adapter = new SelectBrankAdapter(context, list, id);
							select_bank.setAdapter(adapter);
						} else {

							adapter.list = list;
							adapter.notifyDataSetChanged();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (cpd != null || cpd.isShowing()) {
					CustomProgressDialog.promiss();
				}

				break;
			default:
				break;
			}
		}
	};

	/*******************************************************************************
	 * Purpose: 请求方法，请求服务器
	 ******************************************************************************/
	public void resquestLogon() {
		String url = Constant.ConValue.PATH + "getBankList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Drops any other queued request tagged "bank" once this one has answered.
				MyVolley.getRequestQueue().cancelAll("bank");
				Message msg = myHandler.obtainMessage();
				try {
					// For a null response the message is still sent, but what stays 0. It then
					// falls to the default branch, so nothing is parsed and the dialog is not
					// dismissed.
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
				// On a Volley error only this toast is shown; myHandler receives no message.
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// The form body is a single field, json, holding an empty JSON object, which
				// serializes as "{}".
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();

				params.put("json", jsondata.toString());
				return params;
			}
		};
		// 设置标签
		postRequest.setTag("bank");
		// 设置Volley超时时间
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		// 加入请求队列
		MyVolley.getRequestQueue().add(postRequest);
	}

}
