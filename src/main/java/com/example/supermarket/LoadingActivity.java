/*
 * Runs the splash screen. On creation it records the screen size, writes fixed preference values,
 * requests the splash ad and, on a background thread, the list of open cities, then waits a fixed
 * three seconds and sends a message to handler, which picks the next screen. Volley callbacks pass
 * raw responses to the Handler fields, which parse the JSON and cache results through sp or in
 * files under AD_PATH. handler reads the ad_json value that the ad response writes, so whether the
 * ad shows depends on what sp returns when the delay ends. goMain lets the user skip and clears
 * handler's pending work first.
 */
package com.example.supermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;
import com.example.view.CustomTextView;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {
	int timemin = 3;
	LinearLayout backround;
	private CustomTextView text_verson;
	SharedPreferences sharedPreferences;
	String adjson = "";
	String flag = "0";
	/**
	 * Window size in pixels, set in onCreate before getSplah runs; the ad request's getParams
	 * calls toString on both, so they must be assigned before the request is queued.
	 */
	Integer width, height;
	private ImageView iv_add;
	RelativeLayout rl_show;
	Context mContext;
	SpUtil sp;
	String tValue;

	Runnable cityRunnable = new Runnable() {
		@Override
		public void run() {
			getCitys();
		}
	};
	Runnable typesRunnable = new Runnable() {
		@Override
		public void run() {
		}
	};
	/**
	 * Stores the whole response under pointsType, but only when the error field is the string "0";
	 * a numeric 0 does not equal "0", so it would not be stored.
	 */
	Handler typeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			if (result != null) {
				try {
					JSONObject response = new JSONObject(result);
					if (response.get("error").equals("0")) {
						sp.putVal("pointsType", response.toString());
						sp.commit();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
	};
	Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the open-city response from getCitys and what 2 carries the ad
			// response from getSplah.
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (response_str != null) {
					try {
						JSONObject response_json = new JSONObject(response_str);

						if (response_json.get("error").equals("0")) {
							JSONArray array = response_json
									.getJSONArray("citys");
							// Only the citys array is kept; it is encoded by DESCoder with the
							// configured key and written to city.json under AD_PATH. Any parse or
							// write exception is caught and printed, so a bad response writes
							// nothing.
							String desstr = DESCoder.encode(
									Constant.ConValue.DES_KEY, array.toString());
							FileIO.writeFileData(Constant.ConValue.AD_PATH,
									"city.json", desstr);
						}

					} catch (Exception e) {
						e.printStackTrace();

					}

				}

				break;
			case 2:
				String response_strs = (String) msg.obj;
				System.out.println("response_strs" + response_strs);
				try {
					if (response_strs != null) {
						JSONObject response_json = new JSONObject(
								response_strs);
						System.out
								.println("-----------------------ljm-----------------------------");

						// On success the image address is loaded into iv_add and also stored as
						// ad_json, which is the value handler checks when the three-second delay
						// ends.
						if (response_json.get("error").equals("0")) {
							String photo = response_json.getString("img");
							MyImageLoader.instance().loaderImages(photo,
									iv_add, 0);
							sp.putVal("ad_json", response_json.getString("img"));
							sp.commit();
						} else {
							// A non-"0" error, or a null response below, hides the ad layout and
							// clears ad_json, so handler takes the non-ad path.
							rl_show.setVisibility(View.GONE);
							sp.putVal("ad_json", null);
							sp.commit();
						}
					} else {
						System.out
								.println("-----------------------gyy-----------------------------");
						rl_show.setVisibility(View.GONE);
						sp.putVal("ad_json", null);
						sp.commit();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Same flow as case 1 of handlers, but for the category response from getTypes: the showlist
	 * array is encoded and written to type.json.
	 */
	Handler data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			if (response_str != null) {
				try {
					JSONObject response_json = new JSONObject(response_str);

					if (response_json.get("error").equals("0")) {
						JSONArray array = response_json
								.getJSONArray("showlist");
						String desstr = DESCoder.encode(
								Constant.ConValue.DES_KEY, array.toString());
						FileIO.writeFileData(Constant.ConValue.AD_PATH,
								"type.json", desstr);
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The user may already have left through goMain or the back key; without this check a
			// second activity would start.
			if (isFinishing()) // 已跳过或返回
				return;
			// A non-empty ad_json shows the ad layout and waits five more seconds before opening
			// MainActivity, so a splash with an ad lasts about eight seconds after the start of
			// onCreate.
			if (sp.getString("ad_json") != null
					&& !sp.getString("ad_json").equals("")) {
				System.out
						.println("sp==========================================");
				rl_show.setVisibility(View.VISIBLE);
				// Posted on handler itself so that goMain's removeCallbacksAndMessages(null) also
				// cancels this delayed launch.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isFinishing())
							return;
						Intent intent = new Intent(LoadingActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, 5 * 1000);
			} else {
				// isFirst defaults to true, so the guide opens on the first run without an ad; the
				// flag is saved as false before leaving, so later runs go straight to
				// MainActivity.
				boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
				if (isFirst) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("isFirst", false);
					editor.commit();

					Intent intent = new Intent(LoadingActivity.this,
							GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(LoadingActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			}

		}
	};
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				// Both branches show the description text; a response with no description field
				// throws JSONException, which is caught, so no toast appears.
				if (!Utils.isEmpty(response_str)) {
					try {
						JSONObject response = new JSONObject(response_str);
						String dec = response.getString("description");
						if (response.get("error").equals("0")) {
							Toast.makeText(mContext, dec, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, dec, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				String response_strs = (String) msg.obj;
				if (!Utils.isEmpty(response_strs)) {
					// Stores the raw response string under cageory, skipping empty responses.
					sp.putVal("cageory", response_strs);
					sp.commit();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		iv_add = (ImageView) findViewById(R.id.load_ad);

		rl_show = (RelativeLayout) findViewById(R.id.rl);
		mContext = getApplicationContext();
		// mContext is the application context, which the toasts in the Volley error listeners use
		// instead of the activity.
		PushAgent.getInstance(mContext).onAppStart();

		// The location call and the version lookup share this try block; only
		// NameNotFoundException is caught, and it leaves the version label unchanged.
		try {
			GaodeLocation location = GaodeLocation.getGaodeLocation();
			location.location(getApplication(), null);

			text_verson = (CustomTextView) findViewById(R.id.text_verson);
			PackageInfo pinfo;
			String pName = "com.example.supermarket";
			pinfo = getPackageManager().getPackageInfo(pName,
					PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			text_verson.setText(versionName);
		} catch (PackageManager.NameNotFoundException e1) {
		}

		sharedPreferences = getSharedPreferences("firstIn", Context.MODE_PRIVATE);
		adjson = FileIO.readFileData(Constant.ConValue.AD_PATH + "ad.json");

		DisplayMetrics dm = new DisplayMetrics();
		sp = new SpUtil(mContext);
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored in static fields of Constant.ConValue so code elsewhere can read the screen size
		// without a Display.
		Constant.ConValue.screenWidth = dm.widthPixels;
		Constant.ConValue.screenHeight = dm.heightPixels;
		// These four values are written again on each launch, overwriting whatever an earlier run
		// stored.
		sp.putVal("close", "2");
		sp.putVal("brake", "2");
		sp.putVal("fan", "1");
		sp.putVal("my", "2");
		sp.commit();
		// Queued before the timer thread starts, so the ad response has the three-second window to
		// arrive before handler reads ad_json.
		getSplah();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getCitys only enqueues a Volley request, so this inner thread finishes
					// quickly; the city result arrives later through handlers with what 1.
					new Thread(cityRunnable).start();
					// The fixed wait before handler decides; the message is empty because handler
					// reads all its input from sp and sharedPreferences.
					Thread.sleep(3 * 1000);
					Message message = handler.obtainMessage();
					message.sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Skip action: it removes all pending messages and runnables on handler, including the
	 * five-second delayed launch, so MainActivity is not started twice.
	 */
	public void goMain(View view) {
		Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		startActivity(intent);
		handler.removeCallbacksAndMessages(null);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("ShowToast")
	public void getCitys() {
		// getParams sends an empty JSON object as the json parameter and sets flag to "0".
		String url = Constant.ConValue.PATH + "get_open_city/";
		StringRequest citysRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						// Cancels any other queued request tagged citysRequest once a response
						// arrives; failures only show a toast, so the cached city.json is left as
						// it was.
						MyVolley.getRequestQueue().cancelAll("citysRequest");
						Message msg = handlers.obtainMessage();
						msg.obj = response;
						msg.what = 1;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 弹出toast，请检查网络是否连接
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				JSONObject jsondata = new JSONObject();
				flag = "0";
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// volly中用TAG作为请求的标记
		citysRequest.setTag("citysRequest");
		// 设置超时时间，请求次数，还有超时重连接
		citysRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(citysRequest);
	}

	public void getSplah() {
		// The ad request and its error path share the ad_json contract with handlers case 2: an
		// error clears ad_json and hides the ad layout.
		String url = Constant.ConValue.PATH + "getAds/";
		StringRequest adRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("citys");
						Message msg = handlers.obtainMessage();
						msg.obj = response;
						msg.what = 2;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out
								.println("-----------------------gyy-----------------------------");
						rl_show.setVisibility(View.GONE);
						sp.putVal("ad_json", null);
						sp.commit();
						// 弹出toast，请检查网络是否连接
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				JSONObject jsondata = new JSONObject();
				try {
					// An empty or missing collectCityId sends city as an empty string instead of
					// leaving the key out.
					if (sp.getString("collectCityId") != null
							&& !sp.getString("collectCityId").equals("")) {
						jsondata.put("city", sp.getString("collectCityId"));
					} else {
						jsondata.put("city", "");
					}

					jsondata.put("id_ad_type", "2");
					// Sends the window size read in onCreate, for example "1080" and "1920" on a
					// 1080 by 1920 window.
					jsondata.put("width", width.toString());
					jsondata.put("height", height.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// volly中用TAG作为请求的标记
		adRequest.setTag("citys");
		// 设置超时时间，请求次数，还有超时重连接
		adRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(adRequest);
	}

	@SuppressLint("ShowToast")
	public void getTypes() {
		// The response goes to the data handler, which writes the showlist array to type.json;
		// getParams sends an empty JSON object and sets flag to "1".
		String url = Constant.ConValue.PATH + "get_category/";
		StringRequest typeRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						MyVolley.getRequestQueue().cancelAll("typeRequest");
						Message msg = data.obtainMessage();
						msg.obj = response;
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 弹出toast，请检查网络是否连接
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				JSONObject jsondata = new JSONObject();

				flag = "1";
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// volly中用TAG作为请求的标记
		typeRequest.setTag("typeRequest");
		// 设置超时时间，请求次数，还有超时重连接
		typeRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));

		MyVolley.getRequestQueue().add(typeRequest);

	}

	/**
	 * Decodes a raw resource at RGB_565, two bytes per pixel instead of four for ARGB_8888; a 1080
	 * by 1920 image takes about 4.1 MB instead of 8.3 MB.
	 */
	public BitmapDrawable add(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		// The stream is closed after decoding; a failed close is only printed, and the decoded
		// bitmap is still returned.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

}
