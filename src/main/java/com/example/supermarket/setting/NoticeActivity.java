/*
 * Shows the signed-in member's notices in a pull-to-refresh list backed by NoticeAdapter. Each
 * resume clears the stored "notice" value, resets to page 1 and posts a request through the shared
 * Volley queue. The response is handed to dataHandler, which parses it and either replaces the
 * rows (page 1) or puts the new page in front of them. Pulling down asks for the next page, and a
 * failed request steps the page counter back so the same page is asked for again.
 */
package com.example.supermarket.setting;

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
import com.example.lib.SpUtil;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomTextView;
import com.example.view.XListView;
import com.example.vo.NoticeVO;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	
	Context mContext;
	XListView listView;
	private CustomTextView headerView;
	NoticeAdapter adapter;
	String savetime;
	/**
	 * Holds only the items parsed from the latest response; the adapter's list holds the
	 * accumulated rows.
	 */
	List<NoticeVO>noticeList;
	SpUtil sp;
	private CustomTextView information;
	private ImageButton notice_back;
	private int screenHeight;
	int pageCount;
	String ver;
	int potsion;
	/**
	 * Page sent with each request: 1 after every resume, raised by each pull-down, lowered again
	 * on a failed request but never below 1.
	 */
	int page=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notice);
		mContext=this;
		sp=new SpUtil(mContext);
		listView=(XListView) findViewById(R.id.setting_notice_list);
		information=(CustomTextView)findViewById(R.id.setting_notice_textView1);
		notice_back=(ImageButton)findViewById(R.id.setting_notice_retbtn);
		notice_back.setOnClickListener(this);
		screenHeight=getWindowManager().getDefaultDisplay().getHeight();
		headerView = (CustomTextView)findViewById(R.id.setting_notice_show);
		PackageManager pm=mContext.getPackageManager();
		try {
			PackageInfo pi=pm.getPackageInfo(mContext.getPackageName(), 0);
			ver=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PushAgent.getInstance(mContext).onAppStart();
		// Loading more from the bottom is turned off, so pages arrive only through the pull-down
		// refresh path.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setFocusableInTouchMode(false);
		listView.setPullLoadEnable(false);
		listView.stopLoadMore();
	}
	@Override
	protected void onResume() {
		// Clearing the stored "notice" value and hiding MainActivity's static indicator image
		// marks notices as seen each time this screen comes to the front; that static field must
		// already be set or this throws.
		sp.putVal("notice", "");
		sp.commit();
		MainActivity.ticket_showImage.setVisibility(View.GONE);
		// Resetting to page 1 makes every resume reload the newest page and replace whatever rows
		// were shown.
		page=1;
		getShowPro();
		super.onResume();
	}
	public void getShowPro()
	{
		// The dialog shown here is dismissed by CustomProgressDialog.promiss() in both the success
		// handler and the error listener.
		CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true,null);
		goThread();
	}
	/**
	 * Ends both the refresh and load-more indicators and stamps the current time; called on
	 * success and failure alike.
	 */
	public void onMyLoad()
	{
		 listView.stopRefresh();
         listView.stopLoadMore();
         listView.setRefreshTime(new Date().toLocaleString());
	}
	/**
	 * Bound to the thread that created the activity, so the view updates below run on the UI
	 * thread; msg.obj carries the raw response body.
	 */
	Handler dataHandler = new Handler(){
		public void handleMessage(Message msg) {
			onMyLoad();
			final String response_str=(String) msg.obj;
			if(!Utils.isEmpty(response_str))
			{
				try {
					// A fresh list each time, so when error is not "0" it stays empty and, on page
					// 1, clears the rows shown.
					noticeList = new ArrayList<NoticeVO>();
					JSONObject response = new JSONObject(response_str);
					// Only a value equal to the string "0" counts as success.
					if(response.get("error").equals("0")){
						JSONArray array = response.getJSONArray("list");
						String pg=response.get("pagecount").toString();
						pageCount=Integer.parseInt(pg);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								NoticeVO notice= new NoticeVO();
								notice.setTitle(obj.getString("title"));
								notice.setContent(obj.getString("content"));
								notice.setCreate_time(obj.getString("create_time"));
								noticeList.add(notice);
							}
					}
					// The first successful response creates the adapter and scrolls to its last
					// row; later responses reuse it.
					if(adapter==null){
						adapter=new NoticeAdapter(mContext,noticeList);
						listView.setAdapter(adapter);
						listView.setSelection(listView.getCount()-1);
					}else{
						if(page==1)
						{
							adapter.list=noticeList;
						}else{
							// later pages hold older notices and go in front of the current ones
							List<NoticeVO>plist = new ArrayList<NoticeVO>(adapter.list);
							plist.addAll(0, noticeList);
							adapter.list=plist;
						}
						adapter.notifyDataSetChanged();
					}
					if(noticeList.size()>0)
					{
						// After a prepend the new rows take positions 0 to n-1, so selecting n-1
						// keeps the view at the join; for example 5 rows added before 10 selects
						// position 4.
						listView.setSelection(noticeList.size()-1);
					}
					// The empty-state header depends on all accumulated rows, not just this page.
					if(adapter.list.size()>0)
					{
						listView.setPullLoadEnable(false);
						listView.stopLoadMore();
						headerView.setVisibility(View.GONE);
					}else{
						headerView.setText("暂时还没有通知!");
						headerView.setVisibility(View.VISIBLE);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs even when the body is empty or fails to parse, so the dialog never stays up
			// after a response.
			CustomProgressDialog.promiss();
		};
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.setting_notice_retbtn:
			finish();
			break;
		default:
			break;
		}
	}

	public void goThread(){
		String url = Constant.ConValue.PATH +"/getMsg/";
		StringRequest postRequest = new StringRequest(Request.Method.POST,url,new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				Message msg = new Message();
				msg.obj = response;
				dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				onMyLoad();
				CustomProgressDialog.promiss();
				// Undoes the increment from onRefresh so the next pull asks for the same page
				// again; page 1 stays at 1.
				if (page > 1)
					page--;
				Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		})
		{
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					Constant.getLocaldeviceId(mContext);
					jsondata.put("id_member",Des.encryptDES(sp.getString("id_member")));
					jsondata.put("version", ver);
					jsondata.put("platform", "android");
					jsondata.put("page", page);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry values come from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,Constant.ConValue.ORDER,Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	@Override
	public void onRefresh() {
		// Each pull-down asks for the next page, which the handler puts in front of the current
		// rows.
		page=page+1;
		goThread();
	}

	@Override
	public void onLoadMore() {
	}
}
