/*
 * Searches store activities by keyword and shows a grid of hot keywords until a search runs. On
 * every resume, getJsonPost fetches the hot keywords. Pressing Enter, tapping the search button or
 * tapping a grid keyword sets search_key and calls showloding, which resets page to 1 and posts
 * the search through getJson. Both Volley success callbacks hand the raw response to dataHandler:
 * what 1 is a result page and what 2 is the keyword list. The page field is shared with the
 * XListView callbacks, where refresh resets it and load-more increments it, and dataHandler uses
 * it to decide between replacing and appending rows.
 */
package com.example.supermarket.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.MySearchViewAdapter;
import com.example.supermarket.adapter.TakePhotoAdapters;
import com.example.supermarket.map.MarketGoodsDeatileActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomEiteTextView;
import com.example.view.CustomTextView;
import com.example.view.XListView;
import com.example.vo.SearchTypeVO;
import com.example.vo.TakePhotoInfoVO;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for keys on the search field, pull-to-refresh and load-more on the result list, and
 * touches on the search field.
 */
public class SearchBrankActivity extends Activity implements View.OnKeyListener, XListView.IXListViewListener,View.OnTouchListener{
	@ViewInject(id=R.id.line_views) View lines;
	
	/**
	 * One-based page number sent as "page". Load-more stays enabled while page is below pageCount,
	 * which is read from the server's "pagecount".
	 */
	int page=1;
	int pageCount=0;
	private TakePhotoAdapters adpater;
	 @ViewInject(id = R.id.takephoto_listview) XListView listview;
	 @ViewInject( click="onClick",id=R.id.textView1) CustomTextView canale;
	 @ViewInject( id=R.id.take_show ) CustomTextView headerView;;
	 /**
	  * Holds only the most recently parsed page; the rows accumulated across pages live in the
	  * adapter's list.
	  */
	 private ArrayList<TakePhotoInfoVO> list;
	 Context context;
	 LayoutInflater inflater;
	 View views;
	 @ViewInject( click="onClick",id=R.id.gosearch) Button search;
	 @ViewInject( id=R.id.etSearchBarSearch) CustomEiteTextView gosearch;
	 /**
	  * Last submitted keyword. While it is null or empty, getJson sends empty "keywords" and
	  * "serialno".
	  */
	 String search_key;
	 SpUtil sp;
	 String ver;
	 @ViewInject( id=R.id.bg_layout) LinearLayout type;
	 @ViewInject( id=R.id.search_type) GridView type_grid;
	 private List<SearchTypeVO> searchlist;
	 MySearchViewAdapter typeAdapter; 
	 CustomProgressDialog cpd;
	 	 
	AdapterView.OnItemClickListener itemSelect= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
			// Position 0 is taken by the list header, so adapter rows start at position 1; the
			// bounds skip the header and the footer row after the data. Tapping position 1 opens
			// list index 0.
			if(adpater!=null&&arg2>0&&arg2<=adpater.list.size()){
			   Intent noticeIntent = new Intent();
			   TakePhotoInfoVO vo=adpater.list.get(arg2-1);
			   noticeIntent.putExtra("xiangqing", "1");
			   noticeIntent.putExtra("id_active", vo.getId_active());
			   // The id is stored in preferences as well as in the intent, and commit persists it.
			   sp.putVal("id_active", vo.getId_active());
			   noticeIntent.putExtra("list", adpater.list);
			   sp.commit();
			   noticeIntent.setClass(SearchBrankActivity.this, MarketGoodsDeatileActivity.class);
			   // When the detail screen returns, onActivityResult redraws the rows.
			   startActivityForResult(noticeIntent, 0);
			}
		}
	};
	AdapterView.OnItemClickListener typeSelect= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			hideIM(view);
			   // An empty grid ignores taps.
			   if(typeAdapter!=null&&typeAdapter.mLists.size()>0){
				type.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				SearchTypeVO vos=typeAdapter.mLists.get(arg2);
				String keyword=vos.getTypename();
				AppTools.getSearch(keyword, context);
				Map<String, String> map = new HashMap<String, String>();
				map.put("点击关键字", vos.getTypename());
				gosearch.setText(vos.getTypename());
				search_key=keyword;
				// Records the same event id "105" as a typed search, with a different map key.
				AppTools.census(context, "105", map);
				showloding();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_search_bar);
		// Fills the @ViewInject fields and their click handlers, so it must follow setContentView
		// and come before any field is used.
		FinalActivity.initInjectedView(this);
		listview.setOnItemClickListener(itemSelect); 
		listview.setXListViewListener(this);
		context=this;
		type_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		inflater=LayoutInflater.from(context);
		sp=new SpUtil(context);
		// The footer is added below, before dataHandler sets any adapter.
		views = inflater.inflate(R.layout.takephoto_footer_view, null);
		gosearch.setOnKeyListener(this);
		gosearch.setOnTouchListener(this);
		PackageManager pm=context.getPackageManager();
        try {
        	PackageInfo pi=pm.getPackageInfo(context.getPackageName(), 0);
        	// Stays null if the package lookup fails.
        	ver=pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
		listview.addFooterView(views);
		type_grid.setOnItemClickListener(typeSelect);
		PushAgent.getInstance(context).onAppStart();
	}
	
	public void getJson() {
		String url = Constant.ConValue.PATH+"actives";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// After a success, any other queued requests with this tag are cancelled,
						// and parsing moves to dataHandler on the main thread.
						MyVolley.getRequestQueue().cancelAll("selectActives");
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
				        	// Stops both list spinners and closes the dialog so a failed request
				        	// does not leave the screen stuck loading.
				        	onLoad();
				        	if(cpd!=null&&cpd.isShowing()){
				        		cpd.dismiss();
				        	}
				        	Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String currentpt=sp.getString("point");
				try {
					if(sp.getString("collectCityId")!=null&&!sp.getString("collectCityId").equals("")){
						jsondata.put("city",  sp.getString("collectCityId"));
					}else{
						jsondata.put("city",  "");
					}
					// Only null falls back to the default point; an empty stored point is sent as
					// is.
					if(currentpt!=null){
					   jsondata.put("point",  currentpt);
					}else{
					   jsondata.put("point", Constant.ConValue.LOCAL_POINT);
					}
					if(sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")){
					   // The member id is included only when stored, and it is passed through
					   // Des.encryptDES first.
					   jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("platform", "android");
					jsondata.put("version", ver);
					TelephonyManager tel=(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					if(search_key!=null&&!search_key.equals("")){
						jsondata.put("serialno", tel.getDeviceId());
						jsondata.put("keywords", search_key);
					}else{
						jsondata.put("serialno", "");
						jsondata.put("keywords", "");
					}
					jsondata.put("page", page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(jsondata.toString());
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("selectActives");
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
        		Constant.ConValue.TIME_OUT,Constant.ConValue.ORDER,Constant.ConValue.ORDER_TIME
                ));
		// Timeout and retry values come from Constant.ConValue.
		MyVolley.getRequestQueue().add(postRequest);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			hideIM(v);
			finish();
			break;
		case R.id.gosearch:
			hideIM(v);
		    // Reuses the Enter path; the null event is never read because onKey only checks
		    // keyCode.
		    onKey(gosearch, KeyEvent.KEYCODE_ENTER, null);
			break; 
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
    	// Hot keywords are fetched again on every resume, including the return from the detail
    	// screen.
    	getJsonPost();
		MobclickAgent.onResume(this);   
		MobclickAgent.onPageStart("searchScreen"); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("searchScreen"); 
		MobclickAgent.onPause(this);   
	}
	
	public void showloding(){
    	// The progress dialog is created once and reused on later searches.
    	if (cpd == null) {
    		cpd = CustomProgressDialog.show(context,
					Constant.ConValue.LONDING, true, null);
    	}else{
        	cpd.show();
    	}
		// Every new search starts again from the first page.
		page=1;
		getJson();
	}
	
  Handler dataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		     // Runs for both message kinds, so the list's refresh and load-more indicators are
		     // reset even after a keyword response.
		     onLoad();
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (!Utils.isEmpty(response_str)) {
					 try {
						 System.out.println(response_str);
						 	TakePhotoInfoVO vo;
							list=new ArrayList<TakePhotoInfoVO>();
							JSONObject response = new JSONObject(response_str);
							// Rows are read only when "error" equals the string "0"; any other
							// value leaves the list and adapter untouched.
							if ( response.get("error").equals("0")) {
								JSONArray array=response.getJSONArray("list");
					    		 // When "pagecount" is missing, pageCount keeps its previous
					    		 // value; an empty value sets it to 0.
					    		 if(response.has("pagecount")){
					    			String pg=response.get("pagecount").toString();
					    			if(!Utils.isEmpty(pg)){
					    			   pageCount=Integer.parseInt(pg);
					    			}else{
					    			  pageCount=0;
					    			}
					    		 }
					    		for(int i =0;i<array.length();i++){
					    			JSONObject vobj=array.getJSONObject(i);
					    			vo=new TakePhotoInfoVO();
					    			vo.setActive_name(vobj.getString("active_name"));
					    			vo.setId_active(vobj.getString("id_active"));
					    			vo.setPhoto(vobj.getString("logo"));
					    			// Only amount and fav_amount are optional. A missing required
					    			// field throws JSONException, which abandons the whole page
					    			// before the adapter is updated.
					    			if(vobj.has("amount")){
					    			   vo.setAmount(vobj.getString("amount"));
					    			}
					    			vo.setRebate_type(vobj.getString("rebate_type"));
					    			if(vobj.has("fav_amount")){
					    			   vo.setFav_amount(vobj.getString("fav_amount"));
					    			}
					    			vo.setRebate_amount(vobj.getString("rebate_amount"));
					    			list.add(vo);
					    		}
							    // The first response creates the adapter. After that, page 1
							    // replaces the rows and later pages copy and append; 10 existing
							    // rows plus a 10-row page 2 give 20.
							    if (adpater == null) {
								   adpater = new TakePhotoAdapters(
										SearchBrankActivity.this.context, list, "search",listview);
								   listview.setAdapter(adpater);
							    } else {
							    	if(page==1){
							    		adpater.list = list;
							    	}else{
							    		ArrayList<TakePhotoInfoVO> plist=new ArrayList<TakePhotoInfoVO>(adpater.list);
							    		plist.addAll(list);
							    		adpater.list =plist;
							    	}
								    adpater.notifyDataSetChanged();
							     }
							    if(list.size()>0){
							    	System.out.println("-----------------------------------------------");
								    // With pageCount 3, page 2 keeps load-more on and page 3 turns
								    // it off.
								    if(page<pageCount){
								       listview.setPullLoadEnable(true);
								    }else{
								       onLoad();
								       listview.setPullLoadEnable(false);
								    }
								    headerView.setVisibility(View.GONE);
							    }else{
							    	System.out.println("----------------------------------------------11111111111111111111111111111-");
							    	// An empty result for a real keyword shows the not-found
							    	// message, hides the list and turns off pull-to-refresh. An
							    	// empty result without a keyword changes nothing visible.
							    	if(search_key!=null&&!search_key.equals("")){
								    	headerView.setVisibility(View.VISIBLE);
								    	headerView.setText("对不起，努力找了半天没找到，换个词试试吧！");
								    	listview.setPullRefreshEnable(false);
								    	listview.setVisibility(View.GONE);
								    }
							    	onLoad();
							    }
							}
					    } catch (JSONException e) {
						e.printStackTrace();
					}
					}
				// The dialog is dismissed only while the activity is not finishing and the dialog
				// is showing.
				if(SearchBrankActivity.this!=null&&!SearchBrankActivity.this.isFinishing()&&(cpd!=null&&cpd.isShowing())){
					cpd.dismiss();
				}
				break;
			case 2:
				 String response_strs = (String) msg.obj;
				 // The list is replaced on every keyword response, but the grid changes only after
				 // a successful parse.
				 searchlist = new ArrayList<SearchTypeVO>();
				 if (!Utils.isEmpty(response_strs)) {
					 try {
							JSONObject response = new JSONObject(response_strs);
							if (response.get("error").equals("0")) {
								 JSONArray array=response.getJSONArray("list");
								 for(int i =0;i<array.length();i++){
									 // Each entry in the keyword array is cast to String and
									 // becomes one grid cell.
									 String key =(String) array.get(i);
									 SearchTypeVO st= new SearchTypeVO();
									 st.setTypename(key);
									 searchlist.add(st);
								 }
								 if (typeAdapter == null) {
									 typeAdapter = new MySearchViewAdapter(context, searchlist);
									 type_grid.setAdapter(typeAdapter);
								    } else {
								    	typeAdapter.mLists = searchlist;
								    	typeAdapter.notifyDataSetChanged();
								    }
							}
					 } catch (JSONException e) {
						 System.out.println(e);
					 }
				 }
				break;
			default:
				break;
			}
		}
	};

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	adpater.notifyDataSetChanged();
}
@Override
public boolean onKey(View v, int keyCode, KeyEvent event) {
	 // Only Enter is handled, and false is returned so the field still processes the key.
	 if(keyCode ==KeyEvent.KEYCODE_ENTER){  
		 hideIM(v);
		 // Empty input starts no search and leaves the grid showing.
		 if(gosearch.getText()!=null&&!gosearch.getText().toString().equals("")){
		    type.setVisibility(View.GONE);
		    listview.setVisibility(View.VISIBLE);
		    search_key=gosearch.getText().toString();
		    Map<String, String> map = new HashMap<String, String>();
			map.put("关键字搜索", search_key);
			AppTools.census(context, "105", map);
			showloding();
		 }
	 }
	return false;
}
private  void onLoad() {
	// Clears both the pull header and the load-more footer, then stamps the refresh time.
	listview.stopRefresh();
	listview.stopLoadMore();
	listview.setRefreshTime(new Date().toLocaleString());
}

// 隐藏键盘
private void hideIM(View edt){
	try {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder windowToken = edt.getWindowToken();
		// A view that is not attached has no window token, and the keyboard is then left alone;
		// any exception is ignored.
		if (windowToken != null) {
			im.hideSoftInputFromWindow(windowToken, 0);
		}
	} catch (Exception e) {
	}
}
@Override
public boolean onTouch(View v, MotionEvent event) {
	// Touching the search field brings back the keyword grid and hides the results and the
	// not-found message. Returning false lets the field still take focus.
	type.setVisibility(View.VISIBLE);
	headerView.setVisibility(View.GONE);
	listview.setVisibility(View.GONE);
	return false;
}
public void getJsonPost() {
	// The hot-keyword request sends an empty JSON object as "json", and its response reaches
	// dataHandler as what 2.
	String url = Constant.ConValue.PATH+"getHotKeywords";
	StringRequest postRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					MyVolley.getRequestQueue().cancelAll("getHotKeywords");
					Message msg = new Message();
					msg.obj = response;
					msg.what = 2;
					dataHandler.sendMessage(msg);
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
			params.put("json", jsondata.toString());
			return params;
		}
	};
	postRequest.setTag("getHotKeywords");
    postRequest.setRetryPolicy(new DefaultRetryPolicy(
    		Constant.ConValue.TIME_OUT,Constant.ConValue.ORDER,Constant.ConValue.ORDER_TIME
            ));
	MyVolley.getRequestQueue().add(postRequest);
}
/**
 * Keeps the first occurrence of each non-null element, judged by the equals and hashCode of
 * TakePhotoInfoVO, while keeping their order. The given list is cleared and refilled in place, and
 * that same list is returned.
 */
public List<TakePhotoInfoVO> removeDuplicate(List<TakePhotoInfoVO> list)  {  
	  Set set = new HashSet();  
	  List newList = new ArrayList();  
	  Iterator iter = list.iterator();  
	  while (iter.hasNext()) {  
	   TakePhotoInfoVO element = (TakePhotoInfoVO) iter.next();  
	   if (element!=null&&set.add(element)) 
	    newList.add(element);  
	  }   
	  list.clear();  
	  list.addAll(newList);  
	  return list;
	 }
@Override
public void onRefresh() {
	// Refresh reloads page 1 without the progress dialog, so dataHandler replaces the rows.
	page=1;
	getJson();
}
@Override
public void onLoadMore() {
	// The page number is incremented before the request, so dataHandler appends the response
	// instead of replacing the rows.
	page++;
	getJson();	
} 
}
