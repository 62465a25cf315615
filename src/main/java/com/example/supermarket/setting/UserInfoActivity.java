/*
 * Edits the logged-in member's profile (name, sex, age, phone, address) and uploads a head photo.
 * onResume fills the form from SpUtil, preferring the "1"-suffixed keys when they are non-empty
 * and falling back to the saved keys. The tiaoguo button posts the form as JSON through Volley to
 * updateInfo, and myHandler reads the reply, stores the returned memberlist via saveinfo and
 * finishes. Camera and gallery results in onActivityResult are compressed and queued on handler,
 * whose TO_UPLOAD_FILE case runs toUploadFile. UploadUtil then reports size, progress and
 * completion back through handler. Leaving by the back button or back key blanks the suffixed
 * keys.
 */
package com.example.supermarket.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.example.supermarket.UpdatePhoneActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CameraManager;
import com.example.supermarket.util.CameraPhoto;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.supermarket.util.UploadUtil;
import com.example.supermarket.util.Utils;
import com.example.view.ClearEditText;
import com.example.view.CustomEiteTextView;
import com.example.view.CustomTextView;
import com.example.view.SelectCarmarsPopupWindow;
import com.example.view.SelectPicPopupWindow;
import com.example.vo.UserVO;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for the form views and as UploadUtil's progress listener, so upload
 * callbacks arrive in initUpload, onUploadProcess and onUploadDone.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
	Context context;
	private ImageButton backbtn;
	private TextView tiaoguo;
	SpUtil sp;
	String show;
	String ver;
	private CustomTextView userName;
	private CustomTextView sex, age, phone, adrress;
	private ClearEditText userName_click, age_click, adrress_click;
	private CustomEiteTextView sex_click, phone_click;
	String path;
	String fileDir;
	String filePath;
	/**
	 * Set to "3" just before UpdatePhoneActivity opens and passed to it as the "number" extra.
	 */
	String number = "";
	/**
	 * Holds the last sex picked in the popup: 0 for 男 and 1 for 女, the same codes written to sex1.
	 */
	int state = 0;
	private ProgressDialog progressDialog;

	/**
	 * These are message what codes for handler. They are separate from the request codes below, so
	 * matching values such as 1 and 2 never collide.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完成

	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;

	/**
	 * Request codes for onActivityResult, which handles 1 (camera), 2 (picked photo) and the
	 * literal 5 (gallery Uri).
	 */
	public static final int CAMERA_WITH_DATA = 1;
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	public static final int CROP_PHOTO_DATA = 3;
	public static final int TO_SELECT_PHOTO = 3;
	public static final int SELECT_PIC_KITKAT = 6;
	private ImageView vatite;
	SelectCarmarsPopupWindow pop;
	SelectPicPopupWindow menuWindow;
	UserVO vo;
	String loginname;
	RequestQueue requestQueue;
	int totalsize;
	int progress;
	private CustomTextView showUser;
	String[] olderList = null;
	int count = 0;
	int save = 0;
	private ProgressDialog progressDialogs;
	String headPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		context = UserInfoActivity.this;
		sp = new SpUtil(context);
		loginname = sp.getString("APP_LOGIN_USER_NAME");
		vo = new UserVO();
		// Tells the Umeng push agent the app has started, as its push setup expects.
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		init();
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sp.getString("name1") != null && !sp.getString("name1").equals("")) {
			userName_click.setText(sp.getString("name1"));
		} else {
			if (sp.getString("name") != null) {
				userName_click.setText(sp.getString("name"));
			}
		}
		if (sp.getString("sex1") != null && !sp.getString("sex1").equals("")) {
			if (sp.getString("sex1").equals("0")) {
				sex_click.setText("男");
			} else if (sp.getString("sex1").equals("1")) {
				sex_click.setText("女");
			} else {
				sex_click.setText("");
			}
		} else {
			if (sp.getString("sex") != null) {
				if (sp.getString("sex").equals("0")) {
					sex_click.setText("男");
				} else if (sp.getString("sex").equals("1")) {
					sex_click.setText("女");
				} else {
					sex_click.setText("");
				}
			}
		}
		if (sp.getString("age1") != null && !sp.getString("age1").equals("")) {
			age_click.setText(sp.getString("age1"));

		} else {
			if (sp.getString("age") != null) {
				age_click.setText(sp.getString("age"));
			}
		}
		if (sp.getString("phone1") != null && !sp.getString("phone1").equals("")) {
			phone_click.setText(sp.getString("phone1"));
		} else {
			if (sp.getString("phone") != null) {
				phone_click.setText(sp.getString("phone"));
			}
		}
		if (sp.getString("address1") != null && !sp.getString("address1").equals("")) {
			adrress_click.setText(sp.getString("address1"));
		} else {
			if (sp.getString("address") != null) {
				adrress_click.setText(sp.getString("address"));
			}
		}
		// Umeng session and page tracking, paired with the matching calls in onPause.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("userScreen");

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("userScreen");
	}

	/**
	 * Binds the form views and sets this activity as their click listener. It must run before any
	 * upload, because progressDialog is created here.
	 */
	public void init() {
		tiaoguo = (TextView) findViewById(R.id.tiaoguo);
		userName_click = (ClearEditText) findViewById(R.id.setting_userinfo_mingcheng);
		sex_click = (CustomEiteTextView) findViewById(R.id.setting_userinfo_xingbie);
		age_click = (ClearEditText) findViewById(R.id.setting_userinfo_nianling);
		phone_click = (CustomEiteTextView) findViewById(R.id.setting_userinfo_phonenumber);
		adrress_click = (ClearEditText) findViewById(R.id.setting_userinfo_myadress);
		backbtn = (ImageButton) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(this);
		tiaoguo.setOnClickListener(this);
		userName_click.setOnClickListener(this);
		sex_click.setOnClickListener(this);
		age_click.setOnClickListener(this);
		adrress_click.setOnClickListener(this);
		// Photo folder under the SD card root, built from SDCardFileUtils.getSDCardPath.
		fileDir = SDCardFileUtils.getSDCardPath() + "supermarket_photo/photo";
		// Created once and reused by toUploadFile, the progress cases in handler, and
		// onUploadDone.
		progressDialog = new ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			// Blanks the staged keys and commits them before finish, so the next onResume falls
			// back to the saved values.
			sp.putVal("name1", "");
			sp.putVal("age1", "");
			sp.putVal("phone1", "");
			sp.putVal("address1", "");
			sp.putVal("sex1", "");
			sp.commit();
			finish();
			break;
		case R.id.tiaoguo:
			goThread();
			break;
		case R.id.setting_userinfo_xingbie:
			hideIM(v);
			// Opens the sex chooser anchored at the bottom of R.id.pop; itemsOnClick handles the
			// choice.
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.pop), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.setting_userinfo_phonenumber:
			number = "3";
			// An empty phone field stays focusable for typing. A filled one loses focus and opens
			// UpdatePhoneActivity with the current number, but only when a saved phone exists.
			if (phone_click.getText() == null || phone_click.getText().equals("")) {
				phone_click.setFocusable(true);
			} else {
				phone_click.setFocusable(false);
				hideIM(v);
				if (sp.getString("phone") != null && !sp.getString("phone").equals("")) {
					Intent inss = new Intent(UserInfoActivity.this, UpdatePhoneActivity.class);
					inss.putExtra("phone", phone_click.getText().toString());
					inss.putExtra("number", number);
					startActivity(inss);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the shared loading dialog before the request. Both the error listener and myHandler
	 * dismiss it through CustomProgressDialog.promiss.
	 */
	private void goThread() {
		CustomProgressDialog.show(context, Constant.ConValue.LONDING, true, null);
		getSubmit();
	}

	/**
	 * Builds a new UserVO from the staged keys only. The vo field is left unchanged.
	 */
	public UserVO setUser() {
		UserVO vo = new UserVO();
		vo.setSex(sp.getString("sex1"));
		vo.setAddress(sp.getString("address1"));
		vo.setAge(sp.getString("age1"));
		vo.setName(sp.getString("name1"));
		vo.setPhone(sp.getString("phone1"));
		return vo;
	}

	/**
	 * POSTs one form field, "json", to PATH plus "updateInfo". A reply is passed as Message.obj to
	 * myHandler. A network error only dismisses the loading dialog and shows a toast.
	 */
	public void getSubmit() {
		final String url = Constant.ConValue.PATH + "updateInfo";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Message msg = new Message();
				msg.obj = response;
				myHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CustomProgressDialog.promiss();
				Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					// id_member is sent DES-encrypted. id_member_info is added only when a value
					// is stored.
					jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
					String id_menmber = sp.getString("APP_ID_MEMBER_INFO");
					if (id_menmber != null) {
						jsondata.put("id_member_info", id_menmber);
					}
					setUser();
					jsondata.put("name", userName_click.getText());
					jsondata.put("sex", Utils.isEmpty(sp.getString("sex1")) ? sp.getString("sex") : sp.getString("sex1"));
					jsondata.put("age", age_click.getText());
					jsondata.put("phone", phone_click.getText());
					jsondata.put("address", adrress_click.getText());
					jsondata.put("version", ver);
					jsondata.put("platform", "android");
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout, retry count and backoff all come from Constant.ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	/**
	 * Runs on the main thread. An empty reply skips parsing, and the loading dialog is dismissed
	 * on every path.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			if (!Utils.isEmpty(response_str)) {
				JSONObject response;
				try {
					response = new JSONObject(response_str);
					// get returns the raw value, so only the JSON string "0" counts as success; a
					// numeric 0 falls to the failure toast. A missing key throws JSONException,
					// which is only logged, so no toast appears.
					if (response.get("error").equals("0")) {
						JSONObject userobj = response.getJSONObject("memberlist");
						saveinfo(userobj.getString("sex"), userobj.getString("name"), userobj.getString("phone"),
								userobj.getString("age"), userobj.getString("address"), userobj.getString("head"),
								userobj.getString("id_member"), userobj.getString("validate"));
						Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(UserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			CustomProgressDialog.promiss();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Names the output with the current millis and reads temp.png's rotation before
		// compressing it into that file, rotating it when the degree is non-zero. Both branches
		// then call GetCameraBitmap, which compresses temp.png again into yasuotemp.png, and that
		// file is the one uploaded.
		case CAMERA_WITH_DATA:
			if (resultCode == Activity.RESULT_OK) {
				String str = System.currentTimeMillis() + "";
				Uri uri;
				int degree = CameraPhoto.readPictureDegree(CameraPhoto.uphandpath + "temp.png");
				CameraPhoto.compressPhoto(UserInfoActivity.this, str + ".png", "temp.png");
				if (degree != 0) {
					CameraPhoto.rotaingImageView(degree,
							BitmapFactory.decodeFile(CameraPhoto.uphandpath + str + ".png"));
					uri = Uri.fromFile(new File(CameraPhoto.uphandpath + str + ".png"));
					if (uri != null) {
						GetCameraBitmap();
					} else {
						Toast.makeText(UserInfoActivity.this, "图片获取失败", Toast.LENGTH_SHORT).show();
					}

				} else {
					uri = Uri.fromFile(new File(CameraPhoto.uphandpath + str + ".png"));
					if (uri != null) {
						GetCameraBitmap();
					} else {
						Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == Activity.RESULT_OK) {
				// The picked photo is read from temp.png and compressed into yasuotemp.png, which
				// becomes the upload path.
				CameraPhoto.compressPhoto(UserInfoActivity.this, "yasuotemp.png", "temp.png");
				path = CameraPhoto.uphandpath + "yasuotemp.png";
				boolean isconnect = AppTools.isConnect(context);
				if (isconnect) {
					if (path != null) {
						handler.sendEmptyMessage(TO_UPLOAD_FILE);
						try {
							// Blocks the main thread for 500 ms. Because handler runs on this
							// thread, the queued upload starts only after the sleep and this
							// method return.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Resolves the returned content Uri to a file path and stores it in the CameraManager
		// singleton, which setImage reads back.
		case 5: {
			if (data != null) {
				String path = AppTools.getAbsolutePath(UserInfoActivity.this, data.getData());
				CameraManager.intance().setCameraPath(path);
				setImage();
			}
			break;
		}

		}
	}

	/**
	 * An empty SD path shows a toast and stops. A null stored path does nothing. Otherwise the
	 * upload is queued only when AppTools reports a connection.
	 */
	private void setImage() {
		if (AppTools.getSDPath().length() == 0) {
			Toast.makeText(context, "请检查sd卡是否可用!", Toast.LENGTH_SHORT).show();
		} else {
			final String path1 = CameraManager.intance().getCameraPath();
			if (path1 != null) {
				path = path1;
				boolean isconnects = AppTools.isConnect(context);
				if (isconnects) {
					if (path != null) {
						handler.sendEmptyMessage(TO_UPLOAD_FILE);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
				}

			}
		}

	}

	/**
	 * Sends the photo as a hand-built multipart POST. An empty path returns "" at once. Otherwise
	 * path is compressed by AppTools.zipImage into a timestamped .jpg under the compress folder,
	 * and filePath is set to its result.
	 */
	private String upLoadByCommonPost(String actionUrl, Map<String, String> params) throws IOException {
		if ("".equals(path)) {
			return "";
		} else {
			String compressPath = AppTools.getImageCompresPath() + "/" + AppTools.getTime("yyyyMMddHHmmss")
					+ ".jpg";
			if (compressPath != null) {
				filePath = AppTools.zipImage(path, compressPath, 600);
			}
		}
		String result = "";
		String end = "\r\n";
		String twoHyphens = "--";
		// The body is "--*****\r\n", a header naming part logo with filename image.jpg, a blank
		// line, the file bytes, "\r\n", then the closing "--*****--\r\n".
		String boundary = "*****";// 数据分隔线
		String charest = "UTF-8";
		String newName = "image.jpg";
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			System.setProperty("sun.net.client.defaultConnectTimeout", "10000"); // 连接超时（单位：毫秒）
			System.setProperty("sun.net.client.defaultReadTimeout", "10000"); // 读操作超时（单位：毫秒）
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", charest);
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			StringBuilder sb = new StringBuilder();
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			sb.append(twoHyphens + boundary + end);
			sb.append("Content-Disposition: form-data; name=\"logo\";filename=\"" + newName + "\"" + end);
			sb.append(end);

			ds.writeBytes(sb.toString());

			FileInputStream fStream = new FileInputStream(filePath);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			// The whole response is read before ds is closed. Each byte is appended as one char.
			InputStream is = con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			ds.close();
			result = b.toString();
		} catch (Exception e) {
		} finally {
			if (progressDialogs != null) {
				progressDialogs.dismiss();
			}
		}
		return result;
	}

	/**
	 * 上传服务器响应回调
	 */

	private Handler handler = new Handler() {
		// Handles the upload messages on the main thread. The failure text is the default,
		// replaced only when UploadUtil reports UPLOAD_SUCCESS_CODE.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_FILE_DONE: // 上传完成
				String response_str = "上传失败，请检查网络或稍后再试！";
				if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
					response_str = (String) msg.obj;
					JSONObject response;
					if (response_str != null) {
						try {
							response = new JSONObject(response_str);
							// When error is the string "0", the returned memberlist, including the
							// new head, is saved through saveinfo. Any other error shows the
							// server's description. A null body shows nothing.
							if (response.get("error").equals("0")) {
								Toast.makeText(UserInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
								JSONObject userobj = response.getJSONObject("memberlist");
								saveinfo(userobj.getString("sex"), userobj.getString("name"), userobj.getString("phone"),
										userobj.getString("age"), userobj.getString("address"),
										userobj.getString("head"), userobj.getString("id_member"),
										userobj.getString("validate"));
							} else {
								String description = response.getString("description");
								Toast.makeText(UserInfoActivity.this.context, description, Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					Toast.makeText(UserInfoActivity.this.context, response_str, Toast.LENGTH_SHORT).show();
				}
				break;
			case UPLOAD_INIT_PROCESS:
				// initUpload sets the maximum here; onUploadProcess then advances the bar toward
				// it.
				progressDialog.setMax(msg.arg1);
				break;
			case UPLOAD_IN_PROCESS:
				progressDialog.setProgress(msg.arg1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("NewApi")
	private void toUploadFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		progressDialog.show();
		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// Registered on the shared UploadUtil instance before uploadFile, so every callback of
		// this upload reaches this activity.
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();
		final String url = Constant.ConValue.PATH + "uploadHead";
		JSONObject jsondata = new JSONObject();
		try {
			if (sp.getString("id_member") != null && !sp.getString("id_member").equals("")) {
				// id_member is DES-encrypted and included only when a non-empty value is stored.
				jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
			}
			jsondata.put("platform", "android");
			jsondata.put("version", ver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("json", jsondata.toString());
		if ("".equals(path)) {
		} else {
			String compressPath = AppTools.getImageCompresPath() + "/" + AppTools.getTime("yyyyMMddHHmmss")
					+ ".jpg";
			if (compressPath != null) {
				filePath = AppTools.zipImage(path, compressPath, 600);
			}
		}
		// Sends the file under form key "pic" together with the json field to PATH plus
		// "uploadHead".
		uploadUtil.uploadFile(filePath, fileKey, url, params);
	}

	/**
	 * 下面三个方法是上传状态的回调
	 */
	@Override
	public void onUploadProcess(int uploadSize) {
		// Each callback is wrapped in a Message and posted to handler, so the dialog is updated on
		// handler's thread and not on the caller's.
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

	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is dismissed here directly, before the result code and body are posted as
		// UPLOAD_FILE_DONE.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Title-only alert; its confirm button just closes it.
	 */
	private void showDialog(String mess) {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(mess)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	}

	/**
	 * Writes the server's values to the unsuffixed keys that onResume falls back to. A single
	 * commit persists all eight together.
	 */
	public void saveinfo(String sex, String name, String mobilephone, String age, String adrress, String head,
			String id_member, String validate) {
		sp.putVal("sex", sex);
		sp.putVal("name", name);
		sp.putVal("phone", mobilephone);
		sp.putVal("age", age);
		sp.putVal("address", adrress);
		sp.putVal("head", head);
		sp.putVal("id_member", id_member);
		sp.putVal("validate", validate);
		sp.commit();
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is closed first. Each choice writes and commits sex1 at once, so getParams
			// and the next onResume see it; any other id only closes the popup.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_man:
				sex_click.setText("男");
				sp.putVal("sex1", "0");
				sp.commit();
				state = 0;
				break;

			case R.id.btn_pick_wowman:
				sex_click.setText("女");
				state = 1;
				sp.putVal("sex1", "1");
				sp.commit();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Compresses temp.png into yasuotemp.png and queues the upload when connected, using the same
	 * steps as the picked-photo case.
	 */
	private void GetCameraBitmap() {
		CameraPhoto.compressPhoto(UserInfoActivity.this, "yasuotemp.png", "temp.png");
		path = CameraPhoto.uphandpath + "yasuotemp.png";
		boolean isconnect = AppTools.isConnect(context);
		if (isconnect) {
			if (path != null) {
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(context, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing when the view has no window token. Any exception is ignored.
	 */
	private void hideIM(View edt) {
		try { // 隐藏软键盘
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}

	private View.OnClickListener itemsOnClicks = new View.OnClickListener() {
		// Closes the popup, then either creates the capture file before launching the camera with
		// CAMERA_WITH_DATA, or opens the system image picker.
		public void onClick(View v) {
			pop.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_pic:
				CameraPhoto.CreateImageFile();
				CameraPhoto.launchCamera(UserInfoActivity.this, CAMERA_WITH_DATA);
				break;
			case R.id.btn_pick_xiangce:
				AppTools.getSystemImage(UserInfoActivity.this);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) blanks the staged keys and finishes, the same
		// as backbtn, and the event is consumed. Repeats and other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			sp.putVal("name1", "");
			sp.putVal("age1", "");
			sp.putVal("phone1", "");
			sp.putVal("address1", "");
			sp.putVal("sex1", "");
			sp.commit();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
