/*
 * Lists nearby supermarkets in two views built from one DES-encrypted city file: logos in the grid
 * marketlist2, names and distances in marketlist. onCreate shows the cached file first, then
 * registers with the GaodeLocation singleton and asks it for fresh data, after which getLocation
 * runs again on the rewritten file. Tapping a row in either view posts chooseMarket with that
 * row's id_market and closes the screen on success. onDestroy clears the listener so the singleton
 * stops calling a finished screen.
 */
package com.example.supermarket.special;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.DESCoder;
import com.example.lib.FileIO;
import com.example.lib.GaodeLocation;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.SuperViewAdapter;
import com.example.supermarket.adapter.TakesPhotosAdapter;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.view.My_GirdViews;
import com.example.vo.SuperVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近超市：超市特价页的"+"打开。列出定位点附近的超市(GaodeLocation.getMarketData请求get_market，
 * 结果DES加密存在market_城市id.json)，点一个超市就设为我的超市(chooseMarket)，然后回到超市特价页。
 */
public class NearBySuperMarket extends Activity implements GaodeLocation.LocationService,
		OnItemClickListener {
	Context mContext;
	SpUtil sp;
	Button retbtn;
	My_GirdViews marketlist2;// 超市logo
	ListView marketlist;// 超市名称和距离
	private SuperViewAdapter sAdapter;
	/**
	 * Its list gives onItemClick the id_market for taps on either view.
	 */
	private TakesPhotosAdapter tAdapter;
	GaodeLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nearby_supermarket);
		mContext = this;
		sp = new SpUtil(mContext);
		retbtn = (Button) findViewById(R.id.retbtn);
		marketlist2 = (My_GirdViews) findViewById(R.id.marketlist2);
		marketlist = (ListView) findViewById(R.id.marketlist);
		retbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		marketlist2.setOnItemClickListener(this);
		marketlist.setOnItemClickListener(this);
		// 先显示上次存下的超市，再按定位点重新请求
		getLocation();
		location = GaodeLocation.getGaodeLocation();
		location.registerListener(this);
		location.getMarketData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		location.registerListener(null);
	}

	/** get_market的结果已写入文件：读出来显示 */
	@Override
	public void getLocation() {
		// The saved cityId wins; GaodeLocation's current cityId is only the fallback. For example
		// cityId "12" reads AD_PATH + "market_12.json".
		String cityId = sp.getString("cityId");
		if (cityId == null || cityId.equals("")) {
			cityId = GaodeLocation.getGaodeLocation().cityId;
		}
		String desstr = FileIO.readFileData(Constant.ConValue.AD_PATH + "market_" + cityId + ".json");
		// No file yet gives an empty read: return early and keep any adapters already set.
		if (desstr.equals("")) {
			return;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		List<SuperVO> logos = new ArrayList<SuperVO>();
		try {
			// Decrypted with Constant.ConValue.DES_KEY; the plaintext must be a JSON array.
			// id_market, marketname and photo are required and distance optional; one bad entry
			// aborts the whole parse and keeps the previous adapters.
			JSONArray array = new JSONArray(DESCoder.decode(Constant.ConValue.DES_KEY, desstr));
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("id_market", obj.getString("id_market"));
				map.put("market_name", obj.getString("marketname"));
				map.put("distance", obj.optString("distance"));
				map.put("logo", obj.getString("photo"));
				// list and logos gain one entry per element in the same order, which lets one
				// position index both views.
				list.add(map);
				SuperVO vo = new SuperVO();
				vo.setLogo(obj.getString("photo"));
				logos.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Fresh adapters replace the old ones, so refreshed data overwrites the cached display.
		sAdapter = new SuperViewAdapter(mContext, logos);
		marketlist2.setAdapter(sAdapter);
		tAdapter = new TakesPhotosAdapter(mContext, list);
		marketlist.setAdapter(tAdapter);
	}

	// 超市logo和列表的位置一一对应
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Logos and rows come from the same array in the same order, so a position from either
		// view picks the same market.
		chooseMarket(tAdapter.list.get(position).get("id_market"));
	}

	/** 设为我的超市，成功后回到超市特价页，那里onResume重新请求marketActive */
	public void chooseMarket(final String id_market) {
		String url = Constant.ConValue.PATH + "chooseMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject response_json = new JSONObject(response);
							Toast.makeText(mContext, response_json.getString("description"), Toast.LENGTH_SHORT).show();
							if (response_json.get("error").equals("0")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
				try {
					JSONObject jsondata = new JSONObject();
					// If encryption throws, params stays empty and the request goes out with no
					// "json" field.
					jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					jsondata.put("id_market", id_market);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
