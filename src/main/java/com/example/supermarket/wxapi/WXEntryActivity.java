/*
 * Handles the result callbacks of the Tencent IWXAPI SDK and runs follow-up work for a finished
 * share. onCreate and onNewIntent pass each incoming Intent to api.handleIntent, which calls back
 * onReq or onResp on this activity. On a successful share, onResp reads the static shareSource
 * code and records a census event; depending on the code it either shows a toast or posts a Volley
 * request whose JSON body comes from values in SpUtil preferences. Replies from getRebate and
 * getGameshare reach shareHandler, which parses them, shows the server's description and clears
 * the preference keys the request used.
 */
package com.example.supermarket.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.lib.Constant;
import com.example.lib.SpUtil;
import com.example.supermarket.MainActivity;
import com.example.supermarket.collect.CollectCouponWebActivity;
import com.example.supermarket.fragement.MyFragment;
import com.example.supermarket.map.MarketGoodsDeatileActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.Diaglshow;
import com.example.supermarket.util.MyVolley;
import com.example.view.MyCustomAlertDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	private Context mContext;
	RequestQueue requestQueue;
	TextView tv;
	Toast toast;
	/**
	 * Static, so the value outlives any one instance of this activity. onResp uses it to choose
	 * the follow-up after a successful share, and it is reset to "8" after each handled success
	 * and on every shareHandler message; "8" matches none of the listed codes, so it falls into
	 * onResp's last else branch.
	 */
	public static String shareSource = "8";
	SpUtil sp;
	String ver;
	/**
	 * Built with the no-Looper constructor while the activity field is set up, so it binds to that
	 * thread's Looper. what 1 carries a getGameshare reply and what 2 a getRebate reply, each as a
	 * raw response string in msg.obj.
	 */
	Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			shareSource = "8";
			switch (msg.what) {

			case 1:
				String response_str = (String) msg.obj;
				JSONObject response_json;
				try {
					response_json = new JSONObject(response_str);
					String des = response_json.getString("description");
					Toast.makeText(mContext, des, Toast.LENGTH_SHORT).show();

					// Clears the keys that getGameshare checks, so a later call sends no member
					// data until they are stored again.
					sp.putVal("member", "");
					sp.putVal("co_name", "");
					sp.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

				//分享返现要返现的接口
			case 2:
				final String response_strs = (String) msg.obj;
				JSONObject response_json1;
				try {
					response_json1 = new JSONObject(response_strs);

					// get returns the raw JSON value and compares it to the strings "0" and "1".
					// For any other value, neither branch runs and id_rate_task and u_name keep
					// their values.
					if (response_json1.get("error").equals("0")) {
						String des = response_json1.getString("description");
						// The dialog uses MainActivity.mContext because onResp ends this activity
						// with finish() right after it starts the request, so its own context is
						// no longer on screen by the time the reply arrives.
						MyCustomAlertDialog.Builder builder = new MyCustomAlertDialog.Builder(MainActivity.mContext);
						builder.setTitle("提示");
						builder.setMessage(des);
						builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();

								// Once the dialog is closed, the fragment reloads its data.
								MyFragment.myFragment.getData();

							}

						});
						builder.create().show();
						
						// id_rate_task is cleared only after the rebate reply has been parsed,
						// because getRebate reads it in getParams when the request is built.
						sp.putVal("id_rate_task", "");
						sp.putVal("u_name", "");
						sp.commit();
					} else if (response_json1.get("error").equals("1")) {

						String des = response_json1.getString("description");
						Diaglshow.showDiagl(MainActivity.mContext, des);
						sp.putVal("u_name", "");
						sp.putVal("id_rate_task","");
						sp.commit();
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mContext and sp must be set before handleIntent, because onResp may run during that call
		// and uses both.
		mContext = this;
		sp = new SpUtil(mContext);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);// 实例化
		api.handleIntent(getIntent(), this);// 调用handleIntent();处理微信返回的结果

		PackageManager pm = mContext.getPackageManager();
		try {
			// ver is sent as "version" by getRebate. If the lookup fails, ver stays null, and
			// org.json's put with a null value drops the key from the body.
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onNewIntent(Intent intent) {  //实现onNewIntent(Intent intent);
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the one in onReq, see this new Intent
		// rather than the one that started the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 微信请求onReq()->Android请求onResp()->微信接收onResp()//实现onReq(BaseReq req);
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // 微信向应用请求消息
			// The current Intent's extras are copied onto a new Intent for MainActivity, and this
			// activity then closes.
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtras(getIntent());
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}

	// 实现onResp(BaseResp resp);剩下的自动创建onResp()方法，这个方法会自动调用
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) { // 根据返回码判断处理结果
		case BaseResp.ErrCode.ERR_OK:
			// With a null shareSource, the only effect is a toast. Each code from "1" to "6"
			// records a census event keyed "104" with a label taken from preferences or a fixed
			// default. "1" and "2" also start a server request, while "10" does nothing.
			if (shareSource != null) {
				if (shareSource.equals("1")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("游戏分享", sp.getString("co_name"));
					AppTools.census(mContext, "104", map);
					addShareValue();
				}  else if (shareSource.equals("2")) {
					Map<String, String> map = new HashMap<String, String>();
					if (sp.getString("u_name") != null
							&& !sp.getString("u_name").equals("")) {
						map.put("分享返利", sp.getString("u_name"));
					} else {
						map.put("分享返利", "分享返利");
					}
					AppTools.census(mContext, "104", map);
					// MainActivity.flag is cleared before getRebate is posted.
					MainActivity.flag = false;
					getRebate();
				} else if (shareSource.equals("3")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("选择好友", "微信邀请好友分享");
					AppTools.census(mContext, "104", map);
					Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				}else if (shareSource.equals("4")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("邀请好友", "微信邀请");
					AppTools.census(mContext, "104", map);
					Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				} else if (shareSource.equals("5")) {
					Map<String, String> map = new HashMap<String, String>();
					if (sp.getString("coupon_name") != null
							&& !sp.getString("coupon_name").equals("")) {
						map.put("优惠券分享", sp.getString("coupon_name"));
					} else {
						map.put("优惠券分享", "优惠券分享");

					}
					AppTools.census(mContext, "104", map);
					Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
					sp.putVal("coupon_name", "");
					sp.commit();
				} else if (shareSource.equals("6")) {
					Map<String, String> map = new HashMap<String, String>();
					if (sp.getString("brand_name") != null
							&& !sp.getString("brand_name").equals("")) {
						map.put("品牌分享", sp.getString("brand_name"));
					} else {
						map.put("品牌分享", "品牌分享");
					}
					AppTools.census(mContext, "104", map);
					Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
					sp.putVal("brand_name", "");
					sp.commit();
				}  
				else if (shareSource.equals("10")) {
				}else {
					// The mystates flag is set to false before addactivityvalue runs, so the next
					// share that reaches this branch calls inviteFriendsharevalue instead. For
					// example, if shareSource is "8" and mystates is true, addactivityvalue is
					// called and mystates becomes false.
					if (new SpUtil(mContext).getBool("mystates")) {
						new SpUtil(mContext).putVal("mystates", false);
						addactivityvalue();
					}else {
						inviteFriendsharevalue();						
					}
				} 
				// The reset runs after every non-null code, so a later callback with no new code
				// set by a caller takes the default branch.
				shareSource = "8";
			} else {
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();

			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
			Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED: // 认证被拒绝
			Toast.makeText(this, "拒绝分享", Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(this, "发送返回", Toast.LENGTH_LONG).show();
			break;
		}
		// finish() runs for every error code, including failures, so control always returns to the
		// screen that started the share.
		finish();  //回到原来的页面
	}

	private void addactivityvalue() {
		// The three shareGame posters differ only in the preference key sent as "json" and the
		// context of the result dialog. This one sends the string saved under "addactivityvalue"
		// as is.
		String url = Constant.ConValue.PATH + "shareGame";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject response_json = new JSONObject(response);
							String descrip = response_json.getString("description");
							// The reply is shown on MarketGoodsDeatileActivity.mContext, because
							// this activity has already finished by the time it arrives.
							Diaglshow.showDiagl(MarketGoodsDeatileActivity.mContext, descrip);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("json", new SpUtil(mContext).getString("addactivityvalue"));
				return params;
			}
		};
		// Volley's DefaultRetryPolicy takes, in order, the timeout in milliseconds, the maximum
		// number of retries and the backoff multiplier, here all read from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
		
	}
	
	/**
	 * Posts the JSON string stored under "inviteFriend" to shareGame and shows the reply's
	 * description on CollectCouponWebActivity.mContext.
	 */
	private void inviteFriendsharevalue() {
		String url = Constant.ConValue.PATH + "shareGame";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject response_json = new JSONObject(response);
							String descrip = response_json.getString("description");
							Diaglshow.showDiagl(CollectCouponWebActivity.mContext, descrip);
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
				System.out.println(new SpUtil(mContext).getString("inviteFriend")+"inviteFriendsharevalue");
				params.put("json", new SpUtil(mContext).getString("inviteFriend"));
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	
	
	/**
	 * Called for shareSource "1". It posts the string stored under "shareGame" and shows the
	 * reply's description on CollectCouponWebActivity.mContext.
	 */
	private void addShareValue() {
		String url = Constant.ConValue.PATH + "shareGame";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject response_json = new JSONObject(response);
							String descrip = response_json.getString("description");
							Diaglshow.showDiagl(CollectCouponWebActivity.mContext, descrip);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("json", new SpUtil(mContext).getString("shareGame"));
				System.out.println( new SpUtil(mContext).getString("shareGame")+"sharegame");
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Builds its body when Volley calls getParams, not when the request is queued, so id_rate_task
	 * must still be set at send time. The reply is handed to shareHandler as what 2.
	 */
	public void getRebate() {
		String url = Constant.ConValue.PATH + "getRebate";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = response;
						shareHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				// If id_rate_task is empty, the request is still sent, with an empty "id_task".
				String id_task = sp.getString("id_rate_task");
				System.out.println(id_task);
				try {
					jsondata.put("id_task", id_task);
					jsondata.put("version", ver);
					jsondata.put("platform", "android");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/********
	 * 
	 * 分享后调去游戏接口
	 */
	public void getGameshare() {
		// The reply goes to shareHandler as what 1, which shows its description and clears
		// "member" and "co_name".
		String url = Constant.ConValue.PATH + "shareGame";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
						shareHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				// "member" only gates the body; the value that is encrypted and sent is
				// "id_member". With an empty "member", or if encryptDES throws, the POST goes out
				// with no parameters.
				if (sp.getString("member") == null
						|| sp.getString("member").equals("")) {
				} else {
					try {
						params.put("json",
								Des.encryptDES(sp.getString("id_member")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				System.out.println(params);
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/**
	 * 分享成功后上报分享记录
	 *
	 */
	public void getJsonPost() {
		// Reports a share to shareSuccess. The request is tagged "actives", so the success
		// listener can cancel any other queued requests with the same tag.
		String url = Constant.ConValue.PATH + "shareSuccess";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						// Dropping the other "actives" requests stops several queued reports from
						// each showing a toast for the same share.
						MyVolley.getRequestQueue().cancelAll("actives");
						System.out.println("fenxiang:" + response);
						Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();

						// share_type and id_active are cleared only on success. The error listener
						// does nothing, so after a failure a later call sends the same values
						// again.
						sp.putVal("share_type",""); 
						sp.putVal("id_active", "");
						sp.commit();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				// id_active is always present and falls back to "". share_type and id_member are
				// added only when non-empty, and id_member is encrypted first. A throw from
				// encryptDES skips only the fields not yet added, so the body still holds what was
				// put before it.
				try {
					if (sp.getString("id_active") != null
							&& !sp.getString("id_active").equals("")) {
						jsondata.put("id_active", sp.getString("id_active"));
					}else{
						jsondata.put("id_active", "");
					}
					if (sp.getString("share_type") != null
							&& !sp.getString("share_type").equals("")) {
						jsondata.put("share_type", sp.getString("share_type"));
					}
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setTag("actives");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
		
	}
}
