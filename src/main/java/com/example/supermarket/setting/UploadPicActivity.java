/*
 * Shows the images of one task in a list. onCreate reads the task id, activity type and app
 * version, shows a progress dialog and starts a thread that queues a tagged POST on the shared
 * MyVolley queue. The reply goes through dataHandler, which flattens every logo of every image
 * group into one PicVO list, creates or refreshes the adapter, and closes the progress dialog.
 */
package com.example.supermarket.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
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
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.UploadPicAdapter;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.PullDownView2;
import com.example.vo.PicVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPicActivity extends Activity implements View.OnClickListener {

	PullDownView2 pull;
	StickyListHeadersListView upload_list;
	private ImageButton retbtn;
	UploadPicAdapter adapter;
	Context context;
	SpUtil sp;
	List<PicVO> uploadList;
	List<PicVO> lists;
	String id_task,ver;
	String activ_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		context = this;
		retbtn = (ImageButton) findViewById(R.id.retbtn);
		retbtn.setOnClickListener(this);
		pull = (PullDownView2) findViewById(R.id.upload_list);
		// The header and footer of the pull-down view are hidden below, so the list has no
		// pull-to-refresh or load-more.
		upload_list = pull.getListView();
		/** 改变点击item的颜色 **/
		upload_list.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		/** 隐藏刷新头跟脚布局控件 **/
		pull.setHideHeader();
		pull.setHideFooter();

		// Either extra may be null. A null id_task is left out of the request, and a null
		// activ_type is copied onto every item.
		id_task = getIntent().getStringExtra("id_task");
		activ_type = getIntent().getStringExtra("activ_type");
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			// If this lookup throws, ver stays null. org.json drops a key put with a null value,
			// so "version" is then missing from the request.
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		showloding();
		new SpUtil(context).putVal("isyes", true);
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
	 * Each call starts a new request thread. The first call only creates cpd and shows the dialog
	 * through the static helper, and later calls show cpd itself.
	 */
	public void showloding() {
		if (cpd == null) {
			cpd = new CustomProgressDialog(context);
			CustomProgressDialog.show(context, Constant.ConValue.LONDING, true, null);
		} else {
			cpd.show();
		}
		new Thread(shopThread).start();
	}

	CustomProgressDialog cpd;

	Runnable shopThread = new Runnable() {

		@Override
		public void run() {
			getUploadPic();
		}
	};

	public void getUploadPic() {
		// The tag lets the success listener cancel any other pending "getTaskImg" requests in the
		// shared queue once one reply arrives.
		String url = Constant.ConValue.PATH + "getTaskImg/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("getTaskImg");
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the dialog is closed through the static helper and
						// dataHandler is not called.
						CustomProgressDialog.promiss();
						Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("version", ver);
					jsondata.put("platform", "android");
					if (id_task != null) {
						jsondata.put("id_task", id_task);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				System.out.println(jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("getTaskImg");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Builds fresh lists on each reply. Example: two groups with num "1" and "2" and logolists of
	 * 3 and 2 give 5 PicVOs, each carrying its group num, activ_type, logo, width and height.
	 */
	Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			String response_strss = (String) msg.obj;
			uploadList = new ArrayList<PicVO>();
			lists = new ArrayList<PicVO>();
			if (!Utils.isEmpty(response_strss)) {
				try {
					JSONObject response = new JSONObject(response_strss);
					// "error" must be the string "0". Any exception, such as a missing key, is
					// swallowed, so the adapter keeps its earlier list.
					if (response.get("error").equals("0")) {

						JSONArray showArray = response.getJSONArray("image_list");
						for (int i = 0; i < showArray.length(); i++) {
							JSONObject obj = showArray.getJSONObject(i);
							PicVO vo = new PicVO();
							vo.setPic_num(obj.getString("num"));
							JSONArray showArrays = obj.getJSONArray("logolist");
							for (int j = 0; j < showArrays.length(); j++) {
								JSONObject objs = showArrays.getJSONObject(j);
								PicVO vos = new PicVO();
								vos.setPic_num(vo.getPic_num());
								vos.setActiv_type(activ_type);
								vos.setSavepath(objs.getString("logo"));
								vos.setWidth(objs.getString("width"));
								vos.setHeight(objs.getString("height"));
								uploadList.add(vos);
							}
						}

						// The first reply creates the adapter. Later replies swap its list field
						// and call notifyDataSetChanged.
						if (adapter == null) {
							adapter = new UploadPicAdapter(context,uploadList);
							upload_list.setAdapter(adapter);
						} else {
							adapter.list = uploadList;
							adapter.notifyDataSetChanged();
						}

					}
				} catch (Exception e) {
				}
			}
			if (cpd != null || cpd.isShowing()) {
				CustomProgressDialog.promiss();
			}

		}

	};

	@Override
	protected void onDestroy() {
		if (cpd != null || cpd.isShowing()) {
			CustomProgressDialog.promiss();
		}
		super.onDestroy();
	}

}
