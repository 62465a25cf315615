/*
 * Fetches the member's payment detail records from the server and lists them in a pull-to-refresh
 * XListView. onCreate wires up the list, reads the app version name and sends the first POST
 * through resquestLogon. The Volley listener passes the raw reply to myHandler as message 1.
 * handleMessage parses the "list" array into TakeBrankVO items, creates the adapter on the first
 * reply and swaps its list on later ones, then shows or hides title_text as the empty-state label.
 * Each pull-down calls onRefresh, which repeats the same request; load-more is switched off.
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.content.Context;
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
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.TakeBrankAdapter;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomTextView;
import com.example.view.XListView;
import com.example.vo.TakeBrankVO;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeBrankActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {
	 private ImageButton back;
	 SpUtil sp;
	 /**
	  * App version name sent with every request; it stays null if the package lookup fails.
	  */
	 String ver;
	 private CustomTextView title_text;
	 Context context;
	 private XListView select_bank;
	 /**
	  * Created on the first parsed reply and reused by later refreshes.
	  */
	 TakeBrankAdapter adapter;
	 List<TakeBrankVO> list;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_takebrank);
		back = (ImageButton) findViewById(R.id.retbtn);
		sp = new SpUtil(context);
		title_text = (CustomTextView) findViewById(R.id.title_text);
		select_bank = (XListView) findViewById(R.id.take_branktlist);
		select_bank.setXListViewListener(this);
		// Paging is switched off here, which matches the empty onLoadMore below.
		select_bank.setPullLoadEnable(false);
		back.setOnClickListener(this);
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		resquestLogon();
		// Resets the header and footer right after queuing the request; handleMessage calls onLoad
		// again when a reply arrives.
		onLoad();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 页面统计
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("mingxiScreen");
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("mingxiScreen");
	}
	/**
	 * Builds and queues the POST to the paymentDetails endpoint. The tag set below lets the
	 * success listener cancel other queued requests with the same tag, so duplicates queued by
	 * repeated pulls are dropped once one reply arrives.
	 */
	public void resquestLogon() {
		String url = Constant.ConValue.PATH + "paymentDetails";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(final String response) {
						// 请求成功
						MyVolley.getRequestQueue().cancelAll("paymentDetails");
						Message msg = myHandler.obtainMessage();
						try {
							if (response != null) {
								// A null reply leaves what at 0, so the message is sent but
								// handleMessage ignores it. The error listener only shows a toast
								// and sends no message.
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
						// 请求失败
						Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley calls this when it writes the body, and all fields go out as one JSON string
			// under the form key "json". id_member is DES-encrypted and added only when it is
			// stored and non-empty. If anything throws before the last put, the map is returned
			// empty.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					if (sp.getString("id_member") != null && !sp.getString("id_member").equals(""))
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			};
		};
		postRequest.setTag("paymentDetails");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onLoad();
				String response_str = (String) msg.obj;
				System.out.println(response_str);
				// A fresh list is made for each reply, so an empty or unparsable body leaves it
				// empty and title_text is shown below.
				list = new ArrayList<TakeBrankVO>();
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						
						// Each entry must carry amount, create_time, name and type. A missing key
						// throws JSONException, which skips the adapter update, while the entries
						// parsed before it still count in the size check below.
						JSONArray array = response.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							TakeBrankVO take = new TakeBrankVO();
							take.setAmount(obj.getString("amount"));
							take.setCreate_time(obj.getString("create_time"));
							take.setName(obj.getString("name"));
							take.setType(obj.getString("type"));
							list.add(take);
						}
						if (adapter == null) {
							adapter = new TakeBrankAdapter(context,
									list);
							select_bank.setAdapter(adapter);
						} else {
							// The adapter's list field is replaced directly, then
							// notifyDataSetChanged redraws the rows.
							adapter.list = list;
							adapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// title_text is the empty-state label and is hidden when at least one record was
				// parsed.
				if(list.size()>0){
					title_text.setVisibility(View.GONE);
				}else{
					title_text.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Ends both the refresh header and the load-more footer, then stamps the header with the
	 * current local time.
	 */
	private void onLoad() {
		select_bank.stopRefresh();
		select_bank.stopLoadMore();
		select_bank.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		resquestLogon();
	}

	@Override
	public void onLoadMore() {
		
	}



}
