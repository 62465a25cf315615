/*
 * Shows one page of a friends list as a grid of avatar cells and handles taps on them. The
 * constructor copies at most PAGE_SIZE entries for the requested page, and getView fills a
 * recycled Holder for each cell. Taps go through goShowImageAction: a normal entry toggles its
 * flag and is reported to the registered FriendSaleListener, while the entry whose weixin value is
 * "weixin" starts getShare. getShare posts a request with Volley and passes the response to
 * dataHandler, which fills pic/title/url/desc and starts the share. The ischeck field, set by
 * clicks, decides whether getView re-applies selection marks.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.AsynImageLoader;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.RoundImageView;
import com.example.supermarket.util.Utils;
import com.example.vo.SelectFriendsVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGridAdapter extends BaseAdapter {
	private Context mContext;
	public List<SelectFriendsVO> mLists;
	private LayoutInflater mInflater;
	private int mColor;
	private int index;
	int totalSize;
	private Bitmap imgTemp;
	/**
	 * Set true by a tap on the share entry and false by any other tap; while true, getView neither
	 * changes selection marks nor calls the listener.
	 */
	boolean ischeck=false;
private int lastPosition = -1;
	     Random random = new Random();
	      /**
	       * Backgrounds picked at random behind the one-letter placeholder when a friend has no
	       * usable avatar bitmap.
	       */
	      int[] bgResIds = new int[]{R.drawable.redbg ,R.drawable.blue,R.drawable.yellow,R.drawable.magenta,R.drawable.tomato};
	
	/**
	 * Child views are looked up once per inflated cell and kept as the cell's tag, so recycled
	 * cells skip findViewById.
	 */
	static class Holder {
		LinearLayout btn_gv;
		RoundImageView btn_gv_item;
		TextView friends_name;
		ImageView friend_im;
		TextView friend_show;
		RelativeLayout friend_layout;
		ImageView select;
	}

	SpUtil sp;
	public static final int PAGE_SIZE = 8;
	 private IWXAPI api;  
	 
		public final String APP_ID = "YOUR_WECHAT_APP_ID";
		private static final int THUMB_SIZE = 150;
		String pic, title, url, desc;
		
	/**
	 * list must be non-null; totalSize keeps its full size. Example: page 2 of 20 items starts at
	 * 16 with end 24, so items 16 to 19 are copied (4 items); a page past the end leaves mLists
	 * empty.
	 */
	public MyGridAdapter(Context pContext, List<SelectFriendsVO> list,
			int page,String sucess) {
		mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
		sp = new SpUtil(mContext);
		mLists = new ArrayList<SelectFriendsVO>();
		api = WXAPIFactory.createWXAPI(mContext, APP_ID);
		api.registerApp(APP_ID);
		
		this.index = page;
		totalSize = list.size();
		int i = page * PAGE_SIZE, end = i + PAGE_SIZE;
		for (; i < list.size(); i++) {
			if (i < end) {
				mLists.add(list.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyGridAdapter.Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.grid_friends_item, null);
			
			holder.btn_gv_item = (RoundImageView) convertView
					.findViewById(R.id.friendsimage);
			
			holder.friend_layout=(RelativeLayout) convertView.findViewById(R.id.firend_layout);
			holder.friend_show=(TextView) convertView.findViewById(R.id.friend_show);
			holder.friend_im=(ImageView) convertView.findViewById(R.id.friends_im);
			holder.friends_name = (TextView) convertView
					.findViewById(R.id.friends_name);
			holder.select = (ImageView) convertView.findViewById(R.id.select);
			// Listeners are attached once per inflated cell; the position they act on comes from
			// the tag set on every bind below.
			holder.btn_gv_item.setOnClickListener(goShowImageAction);
			holder.friend_im.setOnClickListener(goShowImageAction);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Tags are reset on each bind because a recycled cell may have shown another position, and
		// onClick reads the position back from them.
		holder.btn_gv_item.setTag(position);
		holder.friend_im.setTag(position);
		final SelectFriendsVO vo =  mLists.get(position);
		if (vo.getFriend_name()!=null&&!vo.getFriend_name().equals("")) {
			
			 holder.friends_name.setText(vo.getFriend_name());	
		}
		// Flag "1" shows the check mark and reports the friend to the listener, and any other
		// non-empty flag hides it; a null or empty flag leaves the recycled cell's previous
		// visibility.
		if (ischeck==false) {
			if (vo.getFlag()!=null&&!vo.getFlag().equals("")) {
				if (vo.getFlag().equals("1")) {
					if(mListener!=null){
						mListener.getSale(vo);
					}
					holder.select.setVisibility(View.VISIBLE);
				} else {
					holder.select.setVisibility(View.GONE);
				}
			}
		}
		
		// Avatar or placeholder is set only for entries whose weixin value is non-empty and not
		// "weixin"; other entries keep what the recycled cell last showed.
		if (vo.getWeixin()!=null&&!vo.getWeixin().equals("")&&!vo.getWeixin().equals("weixin")) {
			
			String photo =  vo.getHead();
			
			if (photo!=null&&!photo.equals("")) {
				// A non-null bitmap is shown after scoreBmp; null falls back to the placeholder of
				// initial plus random background.
				Bitmap bit=
				 new AsynImageLoader().loadDrawableFromNet(null, photo);
				if (bit!=null) {
					holder.btn_gv_item.setVisibility(View.VISIBLE);
					holder.friend_layout.setVisibility(View.GONE);
					holder.btn_gv_item.setImageBitmap(AsynImageLoader.scoreBmp(bit));
				}else{
					holder.btn_gv_item.setVisibility(View.GONE);
					holder.friend_layout.setVisibility(View.VISIBLE);
					if (vo.getFriend_name()!=null&&!vo.getFriend_name().equals("")) {
						// First character of the name becomes the placeholder text.
						String names=vo.getFriend_name().substring(0, 1);
						 holder.friend_show.setText(names);
						   /**
					      * 随机获取一个背景资源ID
					      */
					     int bgResId = bgResIds[random.nextInt(bgResIds.length)];
					     Drawable dr = mContext.getResources().getDrawable(bgResId);  
					     holder.friend_im.setImageDrawable(dr); 
					}
				}
			}else{
				holder.btn_gv_item.setVisibility(View.GONE);
				holder.friend_layout.setVisibility(View.VISIBLE);
				if (vo.getFriend_name()!=null&&!vo.getFriend_name().equals("")) {
					String names=vo.getFriend_name().substring(0, 1);
					 holder.friend_show.setText(names);
					   /**
				      * 随机获取一个背景资源ID
				      */
				     int bgResId = bgResIds[random.nextInt(bgResIds.length)];
				     Drawable dr = mContext.getResources().getDrawable(bgResId);  
				     holder.friend_im.setImageDrawable(dr); 
				}
			}
			
		}
		
		return convertView;
	}
	public interface FriendSaleListener {
		void getSale(SelectFriendsVO vo);

	}
	private FriendSaleListener mListener = null;

	public void registerListener(FriendSaleListener listener) {
		mListener = listener;
	}
	public View.OnClickListener goShowImageAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The tag is the adapter position stored in getView, turned back into an int.
			int position =Integer.parseInt(String.valueOf(v.getTag())) ;
				if (mLists.size()>0) {
					SelectFriendsVO vos =mLists.get(position);
				if(vos!=null&&vos.getWeixin()!=null){		
					if (vos.getWeixin().equals("weixin")) {
						ischeck=true;
						getShare();
					}else{
						ischeck=false;
						if (vos.getFlag()!=null) {
							// Flips "1" to "2" and any other value to "1"; notifyDataSetChanged
							// then rebinds so getView shows the new mark.
							if (vos.getFlag().equals("1")) {

								vos.setFlag("2");
							} else {
								vos.setFlag("1");
							}
							mLists.set(position, vos);
						}
						
						notifyDataSetChanged();
						if(mListener!=null){
							mListener.getSale(vos);
						}
					}
				}
				}
		}
	};
	/**
	 * Posts to PATH + "/shareMarket" with a single form field "json". Success goes to dataHandler,
	 * so parsing runs on the handler's thread; failure shows a toast.
	 */
	public void getShare() {
		String url = Constant.ConValue.PATH + "/shareMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						Message msg = new Message();
						msg.obj = response;
						dataHandler.sendMessage(msg);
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
				JSONObject jsondata;
				try {
					jsondata = new JSONObject();
					JSONObject jsonlist = new JSONObject();

					jsonlist.put("id", "");
					// id_member is sent DES-encrypted, and is left out when the stored value is
					// null or empty.
					if (sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("param",  "");
					jsondata.put("tag", "3");
					jsondata.put("platform", "android");
					
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return params;
			}
		};
		// Timeout and retry settings come from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT,
				Constant.ConValue.ORDER, Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * Acts only when "error" equals "0". pic is optional and keeps its previous value when absent,
	 * description defaults to "", and url and title are required: a missing key throws
	 * JSONException, which is printed.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_strs = (String) msg.obj;
			try {
				if (!Utils.isEmpty(response_strs)) {
					JSONObject response = new JSONObject(response_strs);
					if (response.get("error").equals("0")) {

						JSONObject shareInfo = response.getJSONObject("list");
				        
						if (shareInfo.has("pic")) {
							pic = shareInfo.getString("pic");
						}

						url = shareInfo.getString("url");
						title = shareInfo.getString("title");

						if (shareInfo.has("description")) {
							desc = shareInfo.getString("description");
						} else {
							desc = "";
						}
						// The share runs on a new thread, which reads the four fields set just
						// above together with the api client.
						if (api.isWXAppInstalled()) {
							new Thread() {
								public void run() {
									AppTools.weixinShare(api, false, pic,
											 title, url, desc,mContext);
								}
							}.start();

						} else {
							Toast.makeText(mContext,
									"您还未安装微信应用", Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
}
