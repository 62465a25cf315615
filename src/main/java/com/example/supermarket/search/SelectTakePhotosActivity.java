/*
 * Shows a server-fetched, searchable and pageable list of activities, lets the user select
 * several, and uploads the photo files whose paths came in the launching intent along with the
 * selected activity ids. Loading runs from showloding, onRefresh and onLoadMore through a worker
 * thread that queues a POST; the response goes to dataHandler, which parses it and either replaces
 * or appends the adapter list depending on page. The selection is kept in the static
 * SelectTakePhotoAdapter.id_actives collection, which several paths here read or clear. Uploading
 * starts from the take_ticket button: handler calls toUploadFile, and the UploadUtil callbacks
 * post progress and result messages back to handler, which drives the progress dialog and the
 * result dialogs.
 */
package com.example.supermarket.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.SelectTakePhotoAdapter;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.UploadUtil;
import com.example.supermarket.util.Utils;
import com.example.view.CustomAlertDialog;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomEiteTextView;
import com.example.view.CustomTextView;
import com.example.view.CustomclearsDialogs;
import com.example.view.XListView;
import com.example.vo.CategoryVO;
import com.example.vo.TakePhotoInfoVO;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectTakePhotosActivity extends Activity implements View.OnClickListener,UploadUtil.OnUploadProcessListener,View.OnKeyListener ,TextWatcher,XListView.IXListViewListener,View.OnTouchListener{
	private ImageButton back;
	Context context;
	private List<CategoryVO> category;
	private XListView listview;
	private  List<TakePhotoInfoVO> list=null;
	private SelectTakePhotoAdapter adpater;
	private LinearLayout showlin;
	RequestQueue requestQueue;
	/**
	 * Page index sent in the request; it is still 0 on the first load, set to 1 by refresh and new
	 * searches, and incremented by load-more.
	 */
	int page=0;
	/**
	 * Total pages reported by the server's "pagecount"; compared with page to decide whether
	 * pull-to-load-more stays enabled.
	 */
	int pageCount=0;
	int pagecount;
	CustomProgressDialog cpd;
	/**
	 * Static, so it is shared by every instance; set to 1 once a list response has been handled.
	 */
	private static int loding=0;
	private CustomEiteTextView search;
	private Button goserach;
	private CustomTextView headerView;
	String keyword;
	CustomTextView textView_canale;
	
	/**
	 * what codes for handler; TO_UPLOAD_FILE starts the upload and the others carry UploadUtil
	 * callback data.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	public static final int TO_SELECT_PHOTO = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;
	private ProgressDialog progressDialog;
	/**
	 * Upload progress dialog, created once in init and reused; its max and progress are in
	 * kilobytes.
	 */
	private ProgressDialog progressDialogs;
	
	/**
	 * File paths to upload, taken from the intent's "list" extra; the files are deleted once the
	 * success dialog is confirmed.
	 */
	List<String> listpath; 
	public CustomButtonTextView take_ticket;
	String ver;
	private int screenHeight;
	List<TakePhotoInfoVO> brateTag;
	SpUtil sp;
	public static boolean isVisibile=false;
	private List<TakePhotoInfoVO>  reurn_poiList;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecttakephoto);
		context=this;
		sp=new SpUtil(context);
		listpath=new ArrayList<String>();
		Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry extras; when its serializable "list" is present, it
		// replaces the empty default list.
		if(bundle.getSerializable("list")!=null){
			 listpath=(List<String>) bundle.getSerializable("list");
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
        try {
        	// versionName is sent as "version" with every request; it stays null if the lookup
        	// fails.
        	pi = pm.getPackageInfo(context.getPackageName(), 0);
        	ver=pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		init();
		int sysVersion=Build.VERSION.SDK_INT; 
	    System.out.println(sysVersion);
		// Combined with onTouchEvent below, this keeps the window open when touches land outside
		// it on API levels above 11.
		if(sysVersion>Build.VERSION_CODES.HONEYCOMB){
			this.setFinishOnTouchOutside(false);
		}
	}
	public void init(){
		listview=(XListView) findViewById(R.id.takephoto_listview);
		// A one-pixel-high coloured view added as a list header acts as a top divider; it is added
		// before any adapter is set.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
		View view = new View(getApplicationContext());
		view.setBackgroundResource(R.color.color_d1); 
		view.setLayoutParams(params);
		listview.addHeaderView(view);
		back=(ImageButton) findViewById(R.id.retbtn);
		take_ticket=(CustomButtonTextView) findViewById(R.id.take_ticket);
		take_ticket.setOnClickListener(this);
		textView_canale=(CustomTextView) findViewById(R.id.textView_canale);
		textView_canale.setOnClickListener(this);
		back.setOnClickListener(this);
		// Load-more starts disabled and is enabled only when a response shows pages beyond the
		// current one.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		search=(CustomEiteTextView) findViewById(R.id.etSearchBarSearch);
		goserach=(Button) findViewById(R.id.gosearch);
		goserach.setOnClickListener(this);
		
		search.addTextChangedListener(this);
		search.setOnKeyListener(this);
		search.setOnTouchListener(this);
		headerView=(CustomTextView) findViewById(R.id.textview_select);
		progressDialogs=new ProgressDialog(this);
		progressDialogs.setCanceledOnTouchOutside(false);
		// Registering here lets ScreenManagers.exit(), called from showDilog, close this screen
		// together with the others.
		ScreenManagers.getScreenManager().addActivity(this);
		// The first load starts right away with page still 0.
		showloding();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
		MobclickAgent.onPageEnd("选择返利");
	}

	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
		 MobclickAgent.onPageStart("选择返利");
	}
	
	/**
	 * Reuses the loading dialog across searches; the request is queued from a new thread running
	 * shopThread.
	 */
	public void showloding(){
		if(cpd==null){
			cpd = CustomProgressDialog.show(context,Constant.ConValue.LONDING, true, null);
		}else{
			cpd.show();
		}
		new Thread(shopThread).start();
	}
	
	@Override
	protected void onDestroy() {
		if(cpd != null || cpd.isShowing()){
			cpd.dismiss();
		}
		super.onDestroy();
	}

	Runnable shopThread = new Runnable(){
		public void run() { 
		    getJsonPost();
		}
	};
	
	public void getJsonPost(){
		// All parameters travel in one form field, "json", holding a JSON string built in
		// getParams.
		String url=Constant.ConValue.PATH+"actives";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	// Cancels any still-queued requests tagged "selectActives" before handing
			        	// this response to dataHandler.
			        	MyVolley.getRequestQueue().cancelAll("selectActives");
			        	Message msg = new Message();
						msg.obj=response;
						msg.what=1;
						dataHandler.sendMessage(msg);
			        }
			    }, 
			    new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			        	 if(progressDialog!=null){
			        		 progressDialog.dismiss();
			        	 }
			        	 CustomProgressDialog.promiss();
			        	 onLoad();
			        	 Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			         }
			    }) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				String currentpt=sp.getString("point");
				try {
					// Sends an empty city when no collected city id is stored.
					if(sp.getString("collectCityId")!=null && !sp.getString("collectCityId").equals("")){
						jsondata.put("city", sp.getString("collectCityId"));
					}else{
						jsondata.put("city", "");
					}
					
					// Falls back to Constant.ConValue.LOCAL_POINT only when no stored point
					// exists.
					if(currentpt!=null){
						jsondata.put("point", currentpt);
					}else{
						jsondata.put("point",Constant.ConValue.LOCAL_POINT);
					}
					// The member id is sent DES-encrypted and is left out entirely when not
					// stored.
					if(sp.getString("id_member")!=null && !sp.getString("id_member").equals("")){
						jsondata.put("id_member",Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("page", page);
					jsondata.put("platform", "android");
					jsondata.put("version",ver);
					TelephonyManager tel = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
					// The device id is sent only together with a non-empty keyword; without a
					// keyword both fields are empty strings.
					if(keyword!=null && !keyword.equals("")){
						jsondata.put("serialno", tel.getDeviceId());
						jsondata.put("keywords", keyword);
					}else{
						jsondata.put("serialno", "");
						jsondata.put("keywords", "");
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println(jsondata.toString());
				params.put("json", jsondata.toString());
				
				return params;
			}

		};
		// The tag is what cancelAll in onResponse matches.
		postRequest.setTag("selectActives");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME)); 
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * Created without a looper, so it runs messages on the thread that created the activity; all
	 * list and view updates happen here.
	 */
	Handler dataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// Called first so refresh and load-more indicators stop whatever the response holds.
			onLoad();
			switch (msg.what) {
			case 1:
				String response_str=(String)msg.obj;
				if(!Utils.isEmpty(response_str)){
					try {
						System.out.println(response_str);
						list=new ArrayList<TakePhotoInfoVO>();
						JSONObject response= new JSONObject(response_str);
						// Only error "0" is parsed; any other value leaves the adapter untouched,
						// though the loading dialog is still dismissed below.
						if(response.get("error").equals("0")){
							JSONArray array=response.getJSONArray("list");
							// When "pagecount" is absent, the previous pageCount is kept.
							if(response.has("pagecount")){
								String pg=response.get("pagecount").toString();
								if(!Utils.isEmpty(pg)){
									pageCount=Integer.parseInt(pg);
								}else{
									pageCount=0;
								}
							}
							for(int i=0;i<array.length();i++){
								JSONObject vobj=array.getJSONObject(i);
								TakePhotoInfoVO vo=new TakePhotoInfoVO();
								// active_name, id_active, logo and rebate_amount are required:
								// getString throws JSONException on a missing key, which is caught
								// below and abandons the rest of this response.
								vo.setActive_name(vobj.getString("active_name"));
								vo.setId_active(vobj.getString("id_active"));
								vo.setPhoto(vobj.getString("logo"));
								if(vobj.has("keywords")){
									vo.setKey_words(vobj.getString("keywords"));
								}
								if(vobj.has("description")){
									vo.setDescritipon(vobj.getString("description"));
								}
								if(vobj.has("deadline")){
									vo.setDeadline(vobj.getString("deadline"));
								}
								if(vobj.has("store_type")){
									vo.setStore_type(vobj.getString("store_type"));
								}
								vo.setRebate_amount(vobj.getString("rebate_amount"));
								if(vobj.has("ticket_times")){
									vo.setTicket_times(vobj.getString("ticket_times"));
								}
								list.add(vo);
							}
							// The first successful response creates the adapter. Later ones
							// replace the list on page 1 or append to a copy, e.g. 10 shown plus
							// 10 from page 2 gives 20.
							if(adpater==null){
								adpater=new SelectTakePhotoAdapter(context, list,take_ticket);
								listview.setAdapter(adpater);
							}else{
								if(page==1){
									adpater.list=list;
								}else{
									List<TakePhotoInfoVO> plist=new ArrayList<TakePhotoInfoVO>(adpater.list);
									plist.addAll(list);
									adpater.list=plist;
								}
								adpater.notifyDataSetChanged();
							}
							// With page 1 and pageCount 3, load-more is enabled; on page 3 of 3 it
							// is disabled.
							if(list.size()>0){
								 if(page<pageCount){
									listview.setPullLoadEnable(true);  
								 }else{
									 onLoad();
									listview.setPullLoadEnable(false);  
								 }
								headerView.setVisibility(View.GONE);
							}else{
								// An empty result for a keyword shows the not-found text and hides
								// the list; touching the search box (onTouch) brings the list
								// back.
								if(keyword!=null && !keyword.equals("")){
									headerView.setText("对不起，努力找了半天没找到，换个词试试吧!");
									headerView.setVisibility(View.VISIBLE);
									listview.setVisibility(View.INVISIBLE);
								}
								onLoad();
							}
							
						}
						
					}catch (JSONException e) {
							e.printStackTrace();
					}	
				}
				// Dismisses the loading dialog only while the activity is still alive.
				if(SelectTakePhotosActivity.this!=null&& !isFinishing()){
					if(cpd!=null||cpd.isShowing()){
						cpd.dismiss();
					}
				}
				loding=1;
				break;
			default:
				break;
			}
		};
	};
	
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(new Date().toLocaleString());
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			this.hideIM(v);
			// Clears the shared selection so it does not carry over to the next time this screen
			// opens.
			SelectTakePhotoAdapter.id_actives.clear();
			finish();
			break;
		case R.id.take_ticket:
			// Collects the adapter entries whose id_active is in the selection.
			List<TakePhotoInfoVO> list=new ArrayList<TakePhotoInfoVO>();
			if(adpater!=null){
				if(adpater.list!=null){
					for(TakePhotoInfoVO vo:adpater.list){
						if(SelectTakePhotoAdapter.id_actives.contains(vo.getId_active())){
							list.add(vo);
							System.out.println("list+++-------"+list.size()+"-------------------");
						}
				   }
				}
				
				if(list.size()>0){
					if(listpath!=null){
						 // Every selected entry writes the same key, so the analytics map ends up
						 // with only the last selected entry's market name.
						 Map<String, String> map=new HashMap<String, String>();
						 if(adpater.list!=null){
								for(TakePhotoInfoVO vo:adpater.list){
									if(SelectTakePhotoAdapter.id_actives.contains(vo.getId_active())){
										map.put("活动", vo.getMarket_name());
										
									}
							   }
						   MobclickAgent.onEventValue(context, "3", map, Integer.MAX_VALUE);
						 }
						// The upload is started through handler, so toUploadFile runs after this
						// click handler returns.
						handler.sendEmptyMessage(TO_UPLOAD_FILE);	
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(this,"上传的文件路径出错",Toast.LENGTH_LONG).show();
					}
				}else{
					if(SelectTakePhotosActivity.this!=null&& !isFinishing()){
						// Flag "1" makes the dialog only close itself; the activity stays open.
						shows("请选择返利商品", "1");
					}
				}
			}else{
				if(SelectTakePhotosActivity.this!=null&& !isFinishing()){
					shows("网络不给力，请稍后再试！", "1");
				}
			}
			
			break;
		case R.id.textView_canale:
			this.hideIM(v);
			search.setText("");
			textView_canale.setVisibility(View.GONE);
			// Cancelling a search clears the keyword and the shown list, then reloads page 1
			// without a keyword.
			keyword="";
			if(adpater!=null){
				adpater.list.clear();
				adpater.notifyDataSetChanged();
			}
			page=1;
			getJsonPost();
			break;
		}
	}
	 
	
	@SuppressLint("NewApi") private void toUploadFile()
    {
	  // The horizontal dialog shows kilobytes; its max and progress come from initUpload and
	  // onUploadProcess through handler.
	  progressDialogs.setMessage("正在上传小票...");
	  progressDialogs.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	  progressDialogs.setProgressNumberFormat("%1d kb/%2d kb");
	  progressDialogs.show();
	  UploadUtil uploadUtil = UploadUtil.getInstance();
	  // Registers this activity so UploadUtil reports progress and completion to initUpload,
	  // onUploadProcess and onUploadDone.
	  uploadUtil.setOnUploadProcessListener(this);
	  String url =Constant.ConValue.PATH+"uploadMultiTicket";
		JSONObject jsondata = new JSONObject();
		try {
			jsondata.put("version", ver);
			jsondata.put("platform", "android");
			jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
			List<TakePhotoInfoVO> list=new ArrayList<TakePhotoInfoVO>();
			// Sends the ids of the selected entries in the current adapter list as the "id_active"
			// JSON array.
			for(TakePhotoInfoVO vo:adpater.list){
				if(SelectTakePhotoAdapter.id_actives.contains(vo.getId_active())){
					list.add(vo);
				}
		   }
			JSONArray jsonarray = new JSONArray();
			if(list!=null || list.size()>0){
				String s[] = new String[list.size()];
				List<String> strlist=new ArrayList<String>();
				for (int i=0 ;i<list.size();i++) {
					TakePhotoInfoVO vo=list.get(i);
					strlist.add(vo.getId_active());
					jsonarray.put(vo.getId_active());
					
				}
				jsondata.put("id_active", jsonarray);
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		System.out.println(jsondata.toString());
		// Every file in listpath is uploaded under the multipart field name "img[]", with the JSON
		// string as the "json" parameter.
		String key = "img[]";
      uploadUtil.uploadFiless(listpath, key ,url,params);

    }

	
	 private Handler handler = new Handler() {
	        public void handleMessage(android.os.Message msg) {
	        	switch (msg.what) {
				case TO_UPLOAD_FILE:
					toUploadFile();
					break;
				
				case UPLOAD_FILE_DONE:
				    // On the success code the shared selection is cleared first; error "0" in the
				    // body shows the success dialog, and other values show the server description
				    // with flag "2", which also closes this screen.
				    if(msg.arg1==UploadUtil.UPLOAD_SUCCESS_CODE){
				    	SelectTakePhotoAdapter.id_actives.clear();
				    	String response_str=(String)msg.obj;
				    	if(response_str!=null){
							try {
								
								JSONObject response=new  JSONObject(response_str);
								String description=response.getString("description");
								if(response.get("error").equals("0")){
									if(SelectTakePhotosActivity.this!=null&& !isFinishing()){
										showDilog(description,"上传成功");
									}
								}else{
									if(SelectTakePhotosActivity.this!=null&& !isFinishing()){
									  shows(description,"2");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
				        				
				    }else if(SelectTakePhotosActivity.this!=null&& !isFinishing()){
				    	shows("上传失败，请检查网络或稍后再试！", "1");
				    }
				break;
				case UPLOAD_IN_PROCESS:   
				    // Byte counts are divided by 1024 for the kilobyte display, e.g. 5,242,880
				    // bytes becomes 5120.
				    progressDialogs.setProgress(msg.arg1/1024);
				    break;
				case UPLOAD_INIT_PROCESS:
				    progressDialogs.setMax(msg.arg1/1024);
				    break;
			}
	            super.handleMessage(msg);
	        }
	};
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Each UploadUtil callback forwards its data to handler, so dialogs and views are changed
		// on the handler's thread.
		progressDialogs.dismiss();
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj=message;
        handler.sendMessage(msg);
	}
	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
	    msg.what = UPLOAD_IN_PROCESS;
	    msg.arg1 = uploadSize;
	    handler.sendMessage(msg);
	}
	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
	    msg.what = UPLOAD_INIT_PROCESS;
	    msg.arg1 = fileSize;
	    handler.sendMessage(msg);
	}
	
	/**
	 * The positive button deletes the uploaded temporary files, finishes BrandTakeCameraActivity
	 * if it is open, and finishes this screen. Any exception while building the dialog is
	 * swallowed.
	 */
	public void showDilog(String msg,final String title){
		try {
			CustomAlertDialog.Builder builder=new CustomAlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					for(int i=0;i<listpath.size();i++){
						AppTools.deleteTempFile(listpath.get(i));
					}
					if(BrandTakeCameraActivity.instance!=null&& !BrandTakeCameraActivity.instance.isFinishing()){
					  BrandTakeCameraActivity.instance.finish();
					}
					finish();
				}
			});
			builder.setNegativeButton("查看任务", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Only a dialog titled with the success title sends the broadcast carrying
					// data "yes" and then exits every screen registered with ScreenManagers.
					if(title.equals("上传成功")){
						Intent intent = new Intent(action);
						intent.putExtra("data", "yes");
						sendBroadcast(intent);
						ScreenManagers.getScreenManager().exit();
					}
				}
			});
			builder.create().show();
		} catch (Exception e) {
			
		}
	}
	
	public void shows(String mess, final String flag){
		CustomclearsDialogs.Builder builder=new CustomclearsDialogs.Builder(this);
		builder.setMessage(mess,flag);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Any flag other than "1" also closes BrandTakeCameraActivity and this screen
				// after the message is confirmed.
				if(!flag.equals("1")){
		        	   if(BrandTakeCameraActivity.instance!=null&& !BrandTakeCameraActivity.instance.isFinishing()){
		        		   BrandTakeCameraActivity.instance.finish();
					   }
					finish();
				}
			}
		});
		  builder.create().show();
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		 // Enter starts a new search from page 1 with the box's text as keyword; returning false
		 // lets the key event go on to other handlers.
		 if (keyCode == KeyEvent.KEYCODE_ENTER) {
			 this.hideIM(v);
			 textView_canale.setVisibility(View.GONE);
				if(search.getText()!=null&&!search.getText().equals("")){
					keyword=search.getText().toString();
					listview.setVisibility(View.VISIBLE);
				if(adpater!=null){
					adpater.list.clear();
					adpater.notifyDataSetChanged();
				}
				page=1;
				showloding();
		   }
		}
		return false;
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The repeat count check ignores auto-repeated back presses; back also clears the shared
	    // selection, as the back button does.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	        && event.getRepeatCount() == 0
	         ) {
	    	finish();
	    	SelectTakePhotoAdapter.id_actives.clear();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	private void hideIM(View edt) {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
        }
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps keyword in step with the box, so a pull-to-refresh uses the typed text even if
		// Enter was never pressed.
		if(search.getText()!=null&&!search.getText().equals("")){
			keyword=search.getText().toString();
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the search box shows the cancel control, hides the not-found message and makes
		// the list visible again.
		textView_canale.setVisibility(View.VISIBLE);
		headerView.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		return false;
	}
	
	
	@Override
	public void onRefresh() {
		// Refresh reloads from page 1, which replaces the adapter list when the response arrives.
		page=1;
		new Thread(shopThread).start();
		
	}
	
	@Override
	public void onLoadMore() {
		// Load-more requests the next page, which is appended; e.g. after page 1 this sends page
		// 2.
		page++;
		new Thread(shopThread).start();
		
	}
	
	
	// Swallow touches outside the window so the activity is not closed by them.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(SelectTakePhotosActivity.this, event))
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A touch counts as outside only when it is more than the window touch slop beyond the decor
	 * view, e.g. with slop 16 and width 720, x 737 is outside but x 730 is not.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	/**
	 * Action of the broadcast sent from the success dialog's negative button.
	 */
	public static final String action = "jason.broadcast.action";
}
