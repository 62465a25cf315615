/*
 * Lists games fetched from the server and opens a chosen one in a web screen. Each onResume shows
 * a progress dialog and posts a Volley request to PATH + "/getGames". The request carries one form
 * field "json" that holds the DES-encrypted member id when one is stored, the app version name and
 * the platform. The response string goes to dataHandler, which parses the "list" array into maps,
 * creates the adapter on the first success and swaps its mLists after that, and shows or hides the
 * empty header. A row click adds id_game and the plain member id to the game URL and starts
 * CouponGameWebActivity.
 */
package com.example.supermarket.search;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.adapter.CouponGameViewAdapter;
import com.example.supermarket.collect.CouponGameWebActivity;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponGameActivity extends Activity implements View.OnClickListener {
	Context context;
	private ListView game_listview;
	private List<Map<String, String>> list;
	private CouponGameViewAdapter adapter;
    private ProgressDialog progressDialog;
    SpUtil sp;
	RequestQueue requestQueue;
	private Button guize;
	private TextView headview;
	private ImageButton back;
	/**
	 * Version name read in onCreate and sent with every games request; it stays null if the
	 * package lookup fails.
	 */
	String ver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_game);
		game_listview = (ListView)findViewById(R.id.coupon_game);
		headview=(TextView)findViewById(R.id.headview);
		context = this;
		sp = new SpUtil(context);
		init();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void init() {
		back=(ImageButton)findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		game_listview.setOnItemClickListener(gogameActivon);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			Intent mIntent = new Intent();
			break;

		default:
			
			break;
		}
		
	}

	@Override
	protected void onResume() {
        getShowPro();
		super.onResume();
	}
	public void getShowPro(){
        // The dialog is built once and reused on later resumes; its cancel button only dismisses
        // the dialog and does not stop the request.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("正在加载");
            progressDialog.setMessage("请稍后...");
            progressDialog.setButton("取消请求",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            progressDialog.dismiss();
                        }
                    });
        }
        progressDialog.show();
        goThread();
    }
	public void goThread(){
		String url = Constant.ConValue.PATH
				+ "/getGames";
		
        StringRequest postRequest = new StringRequest(Request.Method.POST,
		    		url, new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {
		            // The raw response is handed over as msg.obj, and handleMessage does all the
		            // parsing.
		            Message msg = new Message();
		            msg.obj = response;
		            dataHandler.sendMessage(msg);
		        }
		    }, 
		    
		    new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	// On failure only a toast is shown, and the list keeps what it showed before.
		        	Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
		        }
		    }) {
		    @Override
		    protected Map<String, String> getParams() {
		    	// If building the JSON throws, the exception is caught and an empty map is
		    	// returned, so the request is sent without the "json" field.
		    	Map<String, String> params = new HashMap<String, String>();
		        try {
		        	JSONObject jsondata = new JSONObject();
					 // The member id is encrypted here but is sent in plain text in the click URL
					 // below; the key is left out when the id is empty.
					 if (sp.getString("id_member") !=null && !sp.getString("id_member").equals("")) {
		            	 jsondata.put("id_member",Des.encryptDES(sp.getString("id_member")));
					 }
		        	 jsondata.put("version", ver);
		        	 jsondata.put("platform", "android");
		        	 params.put("json",jsondata.toString());
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        return params;
		    };
		};
        /*request add*/	        
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
        		Constant.ConValue.TIME_OUT,
	            Constant.ConValue.ORDER,
	            Constant.ConValue.ORDER_TIME));
        MyVolley.getRequestQueue().add(postRequest);
	}
	
	Handler dataHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.hide();
			}
			String response_str = (String) msg.obj;
			if(!Utils.isEmpty(response_str)){
				JSONObject response;
				try {
					// A new list is made for each response, so entries are replaced, not appended.
					list = new ArrayList<Map<String, String>>();
					response = new JSONObject(response_str);
					// The "error" value must be the JSON string "0": a numeric 0 comes back as an
					// Integer and does not match, and a missing key throws JSONException.
					if(response.get("error").equals("0")){
						JSONArray array = response.getJSONArray("list");
						for(int i=0;i<array.length();i++){
							JSONObject obj = array.getJSONObject(i);
							Map<String,String> map = new HashMap<String,String>();
							// Every field is read with getString, so one game without any of these
							// keys throws and ends the parse for the whole response.
							map.put("id_game", obj.getString("id_game"));
							map.put("name", obj.getString("name"));
							map.put("logo", obj.getString("logo"));
							map.put("url", obj.getString("url"));
							// The server's "friends" value is stored under the key "firendcount".
							map.put("firendcount", obj.getString("friends"));
							list.add(map);
						}
						if(adapter==null){
							set_listview_adapter(list);
						}else{
							// Later responses reuse the adapter by replacing its list and asking
							// it to redraw.
							adapter.mLists = list;
							adapter.notifyDataSetChanged();
						}
					}
					// When "error" is not "0", the list is still the new empty one, so the
					// empty-games text is shown.
					if(list.size()>0){
						headview.setVisibility(View.GONE);
					}else{
						headview.setVisibility(View.VISIBLE);
						headview.setText("暂时还没有游戏!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Hidden at the start of handleMessage and dismissed here; an empty response
				// string skips this block entirely.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		};
	};
	private void set_listview_adapter(List<Map<String,String>> type_list) {
		adapter = new CouponGameViewAdapter(CouponGameActivity.this,type_list);
		game_listview.setAdapter(adapter);
	}
	AdapterView.OnItemClickListener gogameActivon = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		      // Reads from adapter.mLists, the list currently shown, so the position matches the
		      // clicked row.
		      String url=adapter.mLists.get(position).get("url");
		      Intent in =new Intent(CouponGameActivity.this,CouponGameWebActivity.class);
		      String id_member="";
		      if (sp.getString("id_member") !=null && !sp.getString("id_member").equals("")) {
		    	  id_member=sp.getString("id_member");
				}
		      if (adapter.mLists.get(position).get("id_game") !=null) {
		    	  // For example, game URL u, id_game 5 and member 12 give
		    	  // "u?id_game=5&id_member=12"; with no stored member the URL ends in
		    	  // "&id_member=".
		    	  url+="?"+"id_game="+adapter.mLists.get(position).get("id_game")+"&id_member="+id_member;		    	  
				}
		      in.putExtra("gameurl", url);
		      // The web screen also receives the fixed flag "go" and the game's name.
		      in.putExtra("gameFlag", "go");
		      in.putExtra("name", adapter.mLists.get(position).get("name"));
		      startActivity(in);
		}
	};
}
