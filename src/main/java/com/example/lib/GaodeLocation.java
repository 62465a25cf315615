/*
 * Gets one location fix from the AMap location manager, records the city name and
 * "longitude,latitude" point, then asks the server which city the device belongs to and notifies
 * one registered listener. location() must run first, because it sets application, sp and the
 * listener that every later callback and request reads. The first non-null fix saves the point and
 * city and starts getCityData on two threads. It then shuts the manager down. Each get_my_city or
 * get_market response that reaches onResponse posts an empty message to handler, which calls
 * mListener.getLocation() on the handler's thread. Shared state lives in the singleton, the static
 * CITY_ID/LOCAL_CITY fields and the preference store.
 */
package com.example.lib;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.supermarket.application.SuperMarketApplication;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高德地图定位
 */

public class GaodeLocation implements AMapLocationListener {
	/**
	 * Created lazily by getGaodeLocation. The Handler field is built in the constructor, so the
	 * first call must come from a thread that has a Looper.
	 */
	private static GaodeLocation instance;
	/**
	 * Set from the first city with flag "1" in a get_my_city response; stays "" until then.
	 */
	public static String CITY_ID = "";
	/**
	 * The last non-empty city name from a fix, with the 市 character removed.
	 */
	public static String LOCAL_CITY = "";
    /**
     * Live manager for the current request. Nulled after the first fix so a later callback skips
     * removeUpdates/destory.
     */
    private LocationManagerProxy mAMapLocManager;
    private SuperMarketApplication application;
    RequestQueue requestQueue; 
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Null until getCityData builds its params. It then becomes "-2", "-1" when a non-matching
	 * city is read, or the matched server id. getMarketData uses it only when the stored "cityId"
	 * preference is empty.
	 */
	public String cityId = null;
	SpUtil sp;
	public Boolean isalert = true;
	private Boolean iswrite = false;
	private Boolean isfunciry = false;
	
	//定义接口
	public static interface LocationService{
		public void getLocation();
	} 

	//声明mListener对象，定位监听器
	private LocationService mListener = null;

	// 单例模式中获取唯一的gaodelocation实例  
	public static synchronized GaodeLocation getGaodeLocation() {  
	    if (instance == null) {  
	        instance= new GaodeLocation();  
	    }  
	    return instance;  
	}  

	/**
	 * Swallows every exception. If the cast fails, nothing after it is set, no updates start and
	 * no error is reported.
	 */
	public void location(Application application,LocationService listener){
		try {
			this.application = (SuperMarketApplication) application;
			 mAMapLocManager = LocationManagerProxy
	                    .getInstance(application);
			sp = new SpUtil(application.getApplicationContext());
			mListener = listener;
			// Asks for updates from the "lbs" provider every 5000 ms or 10 m of movement. Only the
			// first non-null fix is used.
			mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		} catch (Exception e) {
		}
	}

	/**
	 * 注册位置监听器
	 * @param listener
	 * 		位置监听器
	 */
	public void registerListener(LocationService listener){
		// Only swaps the callback target; it does not start a new location request.
		mListener = listener;
	}


	/**
	 * These android.location callbacks do nothing; only the AMapLocation overload acts on a fix.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		try {
			if (location!=null) {
				// Longitude comes first, e.g. lon 116.4, lat 39.9 gives "116.4,39.9".
				String point=location.getLongitude()+","+location.getLatitude();
				System.out.println(point+"-------------");
				final String city = location.getCity();
				// Preferences are updated only for a non-empty city, but the point still reaches
				// the application at the putPrePoint call below.
				if(!Utils.isEmpty(city)){
					String cityname=location.getCity().replace("市","");
					LOCAL_CITY = cityname;
					sp.putVal("point", point);
					sp.putVal("points", point);
					if (Constant.ConValue.IS_SAME_CITY) {
						sp.putVal("points", point);
						sp.commit();
					}
					// Committed before the threads start because getCityData's params read
					// "localCity" as the city to send.
					sp.putVal("localCity", cityname);
					sp.commit();
				}
				application.putPrePoint(point);
				// Both runnables call getCityData, so two get_my_city requests are queued, and
				// each response that reaches onResponse triggers the listener once.
				new Thread(cityThread).start();
				new Thread(cityIdThread).start();
				// Makes the request one-shot: after this, location() must be called again to get
				// another fix.
				if(mAMapLocManager!=null){
					mAMapLocManager.removeUpdates(this);
					mAMapLocManager.destory();
				}
				mAMapLocManager=null;
			}
		} catch (Exception e) {
		}
	}
	
	Runnable cityThread = new Runnable() {
		@Override
		public void run() {
			getCityData();
		}
	};
	Runnable cityIdThread = new Runnable() {
		@Override
		public void run() {
			getCityData();
		}
	};
	/**
	 * Messages carry no data. Each one calls the listener once, if one is set.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (mListener!=null) {
				mListener.getLocation();
			}
		}
	};
	
	public void getMarketData(){
		String url = Constant.ConValue.PATH+"get_market";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(response!=null){
							try {
								JSONObject response_json = new JSONObject(response);
								try {
									// "error" is compared with the string "0". A numeric 0 from
									// the server is an Integer, so it takes the else branch.
									if (response_json.get("error")
										.equals("0")) {
									JSONArray array = response_json
											.getJSONArray("marketlist");
									try {
										String desstr = DESCoder.encode(Constant.ConValue.DES_KEY, array.toString());
										// File name is market_<id>.json, preferring the stored
										// cityId. If both are unset, cityId null gives
										// market_null.json.
										if (sp.getString("cityId")!=null && !sp.getString("cityId").equals("")) {
											FileIO.writeFileData(Constant.ConValue.AD_PATH,
													"market_"+sp.getString("cityId")+".json", desstr);
										}else{
											FileIO.writeFileData(Constant.ConValue.AD_PATH,
													"market_"+ cityId+".json", desstr);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Set even when encoding or writing threw, since the catch
									// above swallows that failure.
									iswrite = true;
								}else{
									iswrite = false;
								}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								iswrite = false;
							}
						}
						// Sent after any successful HTTP response, even an empty or unparsable
						// one. A Volley error only shows a toast and never notifies the listener.
						handler.sendMessage(handler.obtainMessage());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(application.getApplicationContext(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				String currentpt = application.getPrePoint();
				JSONObject jsondata = new JSONObject();
				// With no fix stored yet, the configured LOCAL_POINT is sent instead.
				if (currentpt == null || currentpt.equals("")) {
					currentpt = Constant.ConValue.LOCAL_POINT;
				}
				try {
					jsondata.put("point", currentpt);
					if (sp.getString("cityId")!=null && !sp.getString("cityId").equals("")) {
						jsondata.put("city", sp.getString("cityId"));
					}else{
						jsondata.put("city", cityId);
					}
					jsondata.put("state", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("json", jsondata.toString());
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
	public void getCityData(){
		String url = Constant.ConValue.PATH+"get_my_city";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("city:"+response);
						if (response != null) {
							try {
								JSONObject response_json = new JSONObject(
										response);
								// The first city flagged "1" wins and stops the loop. Each earlier
								// city blanks the stored ids. Example: [{flag 0, id 5}, {flag 1,
								// id 7}] first stores cityId "-1" and collectCityId 5, then stores
								// id 7 everywhere and sets IS_SAME_CITY. An empty array leaves
								// cityId at "-2".
								if (response_json.get("error").equals("0")) {
									JSONArray array = response_json
											.getJSONArray("citys");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										if(obj.getString("flag").equals("1")){
											CITY_ID = obj.getString("id");
											cityId =  obj.getString("id");
											sp.putVal("cityId", obj.getString("id"));
											sp.putVal("cityid", obj.getString("id"));
											sp.putVal("collectCityId", obj.getString("id"));
											sp.putVal("cityName", obj.getString("city"));
											sp.putVal("cityflag", "1");
											sp.commit();
											// Only set to true in this file; nothing here sets it
											// back to false.
											Constant.ConValue.IS_SAME_CITY = true;
											break;
										}else{
											sp.putVal("cityId", "");
											sp.putVal("cityid", "");
											sp.putVal("collectCityId", obj.getString("id"));
											sp.putVal("cityName", "");
											sp.putVal("cityflag", "-1");
											sp.commit();
											cityId =  "-1";
										}
									}
								}else{
									isfunciry = false;
								}
							} catch (Exception e) {
									isfunciry = false;
							}
						}
						handler.sendMessage(handler.obtainMessage());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(application.getApplicationContext(), "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// A separate SpUtil instance, used only to read "registrationID".
				SpUtil cookie = new SpUtil(application.getApplicationContext());
				Map<String, String> params = new HashMap<String, String>(); 
				try {
					JSONObject jsondata = new JSONObject();
					// If getDeviceId or getPackageInfo throws, the catch returns an empty map and
					// no "json" field is posted.
					TelephonyManager tel = (TelephonyManager) application.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);	
					PackageManager pm = application.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(application.getPackageName(), 0);
					String ver = pi.versionName;
					// Runs when Volley builds the request body, before any response, so cityId
					// reads "-2" while the request is in flight.
					cityId = "-2";
					if (sp.getString("localCity") != null && !sp.getString("localCity").equals("") ) {
						jsondata.put("city",sp.getString("localCity"));
					}else{
						jsondata.put("city","");
					}
					jsondata.put("serialno", tel.getDeviceId());
					jsondata.put("version", ver);
					jsondata.put("platform", "android");
					// May be null if no fix has been stored in the application yet.
					jsondata.put("point", application.getPrePoint());
					String registrationID = cookie.getString("registrationID");
					System.out.println("registrationID:"+registrationID);
					if (registrationID != null && !registrationID.equals("")) {
						jsondata.put("registrationID", registrationID);
					} 
					// JSONObject.put replaces the earlier "android" value, so the body carries
					// platform "0".
					jsondata.put("platform", "0");
					System.out.println("registrationID:"+jsondata.toString());
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();					
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	
}
