/*
 * Lets a logged-in member send feedback text, optionally with a photo, to the server's feedBack
 * endpoint, and shows the server's description in a dialog. Tapping send hides the keyboard,
 * requires a stored id_member, and then takes one of two routes. With no image (path null), a
 * Volley POST carries a json field, and dataHandler parses the reply. With an image, the main
 * handler starts UploadUtil, whose progress and completion callbacks post messages back to that
 * same handler. The photo comes from the camera or gallery through a popup; onActivityResult
 * compresses it and stores its file in path, which onSaveInstanceState and onCreate carry across
 * recreation.
 */
package com.example.supermarket.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant.ConValue;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CameraManager;
import com.example.supermarket.util.CameraPhoto;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.supermarket.util.UploadUtil;
import com.example.supermarket.util.UploadUtil.OnUploadProcessListener;
import com.example.supermarket.util.Utils;
import com.example.view.CustomEiteTextView;
import com.example.view.CustomTextView;
import com.example.view.CustomclearsDialogs;
import com.example.view.SelectCarmarsPopupWindow;
import com.umeng.message.PushAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinActivity extends Activity implements OnClickListener,
		OnUploadProcessListener {
	Context context;
	SpUtil sp;
	/**
	 * Version name read in onCreate and sent as version in both kinds of request; it stays null if
	 * the package lookup fails.
	 */
	String ver;
	/**
	 * afinal binds these four fields in initInjectedView, and the click attribute routes taps on
	 * the back button, the image and the send text to onClick.
	 */
	@ViewInject(click = "onClick", id = R.id.look_back)
	ImageButton retbtn;
	@ViewInject(click = "onClick", id = R.id.take_upload)
	ImageView shouquan;
	@ViewInject(click = "onClick", id = R.id.look_weixin)
	CustomTextView sendweixin;
	@ViewInject(id = R.id.weixin_pic)
	CustomEiteTextView context_content;
	/**
	 * Rebuilt on each image tap; itemsOnClicks dismisses it, so it is always assigned before one
	 * of its buttons can fire.
	 */
	SelectCarmarsPopupWindow pop;
	String fileDir;
	/**
	 * File of the chosen image. Null means no image, and send then posts text-only feedback; it is
	 * set by setImage, GetCameraBitmap and restored state.
	 */
	String path;
	/**
	 * Compressed copy written by upLoadByCommonPost and streamed back as the multipart body.
	 */
	String filePath;
	String filesname;
	String[] olderList = null;
	/**
	 * Request codes for startActivityForResult. CAMERA_WITH_DATA shares the value 1 with
	 * TO_UPLOAD_FILE, but that one is a handler message code, so the two never meet.
	 */
	public static final int CAMERA_WITH_DATA = 1;// 帶相机的请求码
	public static final int PHOTO_PICKED_WITH_DATA = 2;// 相册请求码
	public static final int CROP_PHOTO_DATA = 3;// 裁剪图片
	public static final int SELECT_PIC_KITKAT = 6;
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Message codes for handler; the three upload callbacks map onto the last three of them.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完成
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;

	/**
	 * Horizontal progress dialog for image uploads only; the text-only route uses
	 * CustomProgressDialog instead.
	 */
	private ProgressDialog progressDialog;
	Runnable shopThread = new Runnable() {
		@Override
		public void run() {
			getJsonPost();
		}
	};
	/**
	 * Receives the Volley reply for text-only feedback on the main thread, with the raw body in
	 * msg.obj.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// 获取主线程传递过来的参数
			String response_str = (String) msg.obj;
			String status = "";
			// Only a non-empty reply shows a dialog and closes the loading dialog opened by
			// savewei.
			if (!Utils.isEmpty(response_str)) {

				try {
					JSONObject response = new JSONObject(response_str);
					// A reply without description throws JSONException, so no dialog shows, but
					// the loading dialog still closes below.
					status = response.getString("description");
					// No dialog is opened once the screen is finishing.
					if (WeixinActivity.this != null && !isFinishing()) {
						show(status, "2");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				CustomProgressDialog.promiss();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookweixin);
		context = this;
		sp = new SpUtil(context);
		// Must follow setContentView: afinal looks up the annotated ids in the inflated layout and
		// wires their clicks, and every view field used below relies on that.
		FinalActivity.initInjectedView(this);
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName; // 版本名
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Reports app start to the Umeng push agent.
		PushAgent.getInstance(context).onAppStart();
		// Restores the path written by onSaveInstanceState. With no image chosen there is none, and
		// path stays null.
		if (savedInstanceState != null && savedInstanceState.getString("ImageFilePath") != null) {
			path = savedInstanceState.getString("ImageFilePath");
			AppTools.getBitmapDegree(path);
			SoftReference<Bitmap> bitmapS = new SoftReference<Bitmap>(
					BitmapFactory.decodeFile(path));
			Drawable drawable = AppTools.convertBitmap2Drawable(bitmapS.get());
			shouquan.setBackgroundDrawable(drawable);
		}
		// Created here for toUploadFile; touches outside it do not dismiss it during an upload.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		fileDir = SDCardFileUtils.getSDCardPath() + "supermarket_photo/photo";
	}

	/**
	 * Shows the shared loading dialog, then queues the text-only request; dataHandler or the error
	 * listener closes it.
	 */
	public void savewei() {
		CustomProgressDialog.show(context, ConValue.LONDING, true, null);
		getJsonPost();

	}

	@Override
	public void onClick(View v) {
		// 判断是否已经登录
		switch (v.getId()) {
		case R.id.look_back:
			finish();
			break;
		case R.id.look_weixin:
			hideIM(v);
			// An empty or missing id_member means not logged in, so LoginActivity opens with flag
			// first and nothing is sent.
			if (sp.getString("id_member") == null
					|| sp.getString("id_member").equals("")) {
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(this, LoginActivity.class);
				startActivity(ins);
			} else {
				// Whitespace-only text counts as empty and brings up the prompt, whose dialog does
				// not close the screen.
				if (!"".equals(context_content.getText().toString().trim())) {

					if (path != null) {
						// 判断网络是否正常连接
						if (AppTools.isConnect(context)) {
							if (null != path) {
								// The message is queued on this main thread, so toUploadFile runs
								// only after onClick returns, which is after the 500 ms sleep.
								handler.sendEmptyMessage(TO_UPLOAD_FILE);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						} else {

							Toast.makeText(context, "网络异常，请检查网络！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						System.out.println("path==========" + path);
						System.out
								.println("我执行了=====================================");
						// No image was chosen, so this falls back to the Volley text-only request.
						savewei();
					}

				} else {
					show("请填写反馈意见", "1");
				}
			}

			break;
		// 照相模块
		case R.id.take_upload:
			hideIM(v);
			if (sp.getString("id_member") == null
					|| sp.getString("id_member").equals("")) {
				Intent ins = new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(this, LoginActivity.class);
				startActivity(ins);
			} else {
				// A new popup is made on each tap, and its buttons go to itemsOnClicks.
				pop = new SelectCarmarsPopupWindow(this, itemsOnClicks);
				// 显示窗口
				pop.showAtLocation(findViewById(R.id.pic),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			break;
		}
	}

	/**
	 * Builds a POST to the feedBack endpoint, tags it add and queues it. The reply goes to
	 * dataHandler as msg.obj; a failure closes both dialogs and shows a toast.
	 */
	public void getJsonPost() {

		String url = ConValue.PATH + "feedBack";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						// Cancels any other requests still queued under the add tag.
						MyVolley.getRequestQueue().cancelAll("add");

						Message msg = new Message();
						// 通过msg把返回数据传递到主线程
						msg.obj = response;

						dataHandler.sendMessage(msg);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						CustomProgressDialog.promiss();

						Toast.makeText(context, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT)
								.show();

					}

				}) {
			// Volley calls this when it builds the request body, so the text field is read at send
			// time. Unlike toUploadFile, an absent id_member is sent as an empty string, and no
			// platform key is added.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					if (sp.getString("id_member") == null
							|| sp.getString("id_member").equals("")) {
						jsondata.put("id_member", "");
					} else {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					}

					String content = context_content.getText().toString();
					if (content != null) {
						jsondata.put("content", content);
					}
					jsondata.put("version", ver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The server receives one form field, json, that holds the whole object as text.
				params.put("json", jsondata.toString());
				return params;
			}

		};

		postRequest.setTag("add");
		// Timeout and retry counts come from ConValue.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(ConValue.TIME_OUT,
				ConValue.ORDER, ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens the confirmation dialog and passes flag through to the builder. On confirm the dialog
	 * closes, and the activity finishes for every message except the empty-text prompt, so the
	 * user can still type.
	 */
	public void show(final String mess, final String flag) {
		CustomclearsDialogs.Builder builder = new CustomclearsDialogs.Builder(
				this);
		builder.setMessage(mess, flag);
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!"请填写反馈意见".equals(mess)) {
					finish();
				}

			}
		});

		builder.create().show();

	}

	/**
	 * Before state is lost, a camera photo (path at yasuotemp.png) is recompressed from temp.png.
	 * A gallery path, or none, is kept as it is.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Timestamp name for an intermediate compressed copy of temp.png.
		String str = System.currentTimeMillis() + "";
		int degree = CameraPhoto.readPictureDegree(CameraPhoto.uphandpath
				+ "temp.png");
		CameraPhoto.compressPhoto(WeixinActivity.this, str + ".png", "temp.png");
		// A nonzero degree sends the timestamped copy to rotaingImageView. Both branches then
		// rebuild yasuotemp.png from temp.png, but only when path already points there.
		if (degree != 0) {
			CameraPhoto.rotaingImageView(degree,
					BitmapFactory.decodeFile(CameraPhoto.uphandpath + str
							+ ".png"));
			Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath + str
					+ ".png"));
			if (uri != null && (CameraPhoto.uphandpath + "yasuotemp.png").equals(path)) {
				CameraPhoto.compressPhoto(WeixinActivity.this, "yasuotemp.png",
						"temp.png");
				path = CameraPhoto.uphandpath + "yasuotemp.png";
			}

		} else {
			Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath + str
					+ ".png"));
			if (uri != null && (CameraPhoto.uphandpath + "yasuotemp.png").equals(path)) {
				CameraPhoto.compressPhoto(WeixinActivity.this, "yasuotemp.png",
						"temp.png");

				path = CameraPhoto.uphandpath + "yasuotemp.png";
			}
		}

		// Saves path, possibly null, for onCreate to reload.
		outState.putString("ImageFilePath", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Request code 5 is handled as a gallery pick: the content Uri is resolved to a file path,
		// stored in CameraManager and shown by setImage. Only the presence of data is checked
		// here, not resultCode.
		case 5:// 系统相册图片挑选返回
			if (data != null) {
				String mCameraPath = AppTools.getAbsolutePath(this,
						data.getData());
				CameraManager.intance().setCameraPath(mCameraPath);
				setImage();
			}
			break;

		case CAMERA_WITH_DATA:// 照相机程序
			// The camera wrote to temp.png through EXTRA_OUTPUT; a cancelled capture leaves path
			// unchanged.
			if (resultCode == WeixinActivity.RESULT_OK) {
				String str = System.currentTimeMillis() + "";
				// Both branches compress temp.png to a timestamped png and then call
				// GetCameraBitmap, which builds yasuotemp.png from temp.png and points path at it.
				int degree = CameraPhoto
						.readPictureDegree(CameraPhoto.uphandpath + "temp.png");
				CameraPhoto.compressPhoto(WeixinActivity.this, str + ".png",
						"temp.png");
				if (degree != 0) {
					CameraPhoto.rotaingImageView(
							degree,
							BitmapFactory.decodeFile(CameraPhoto.uphandpath
									+ str + ".png"));
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath
							+ str + ".png"));
					if (uri != null) {
						GetCameraBitmap();
					} else {
						Toast.makeText(WeixinActivity.this, "图片获取失败",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath
							+ str + ".png"));
					if (uri != null) {
						GetCameraBitmap();
					} else {
						Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			break;

		case PHOTO_PICKED_WITH_DATA:// 相册挑选返回

			// Recompresses temp.png into yasuotemp.png, and GetCameraBitmap then repeats that same
			// compression.
			if (resultCode == WeixinActivity.RESULT_OK) {

				CameraPhoto.compressPhoto(WeixinActivity.this, "yasuotemp.png",
						"temp.png");
				GetCameraBitmap();

			}
			break;

		}

	}

	/**
	 * 设置图片显示
	 */
	private void setImage() {
		// An empty SD path stops here with a toast and leaves path as it was.
		if (AppTools.getSDPath().length() == 0) {
			Toast.makeText(context, "请检查sd卡是否可用!", Toast.LENGTH_SHORT).show();
		} else {
			String file = CameraManager.intance().getCameraPath();
			if (null != file) {

				path = file;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at one eighth of each side, e.g. a 4000x3000 photo becomes 500x375, 1/64
				// of the pixels. That is only the thumbnail; the full file at path is what gets
				// uploaded.
				options.inSampleSize = 8;
				SoftReference<Bitmap> bitmapS = new SoftReference<Bitmap>(
						BitmapFactory.decodeFile(path, options));
				shouquan.setImageBitmap(bitmapS.get());
			}
		}

	}

	/**
	 * Compresses the image at path into a timestamped jpg and sends it as one multipart part named
	 * logo, then returns the reply text. Any exception is swallowed, and the empty result is
	 * returned.
	 */
	private String upLoadByCommonPost(String actionUrl,
			Map<String, String> params) throws IOException {
		String result = "";
		if (!"".equals(path)) {
			String toPath = AppTools.getImageCompresPath() + "/"
					+ AppTools.getTime("yyyyMMddHHmmss") + ".jpg";
			if (toPath != null) {
				// 600 is passed to zipImage as given; filePath then names the compressed copy that
				// is streamed below.
				filePath = AppTools.zipImage(path, toPath, 600);// 对图片进行压缩
			}

			String BOUNDARY = "*****"; // 边界标识
			String PREFIX = "--", LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			String CHARSET = "UTF-8";

			String newName = "image.jpg";

			try {
				URL url = new URL(actionUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				System.setProperty("sun.net.client.defaultConnectTimeout",
						"10000");
				System.setProperty("sun.net.client.defaultReadTimeout", "10000");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", CHARSET);
				conn.setRequestProperty("Content-Type", CONTENT_TYPE
						+ ";boundary=" + BOUNDARY);

				// 开始写入流
				DataOutputStream outputSteam = new DataOutputStream(
						conn.getOutputStream());
				// Body layout: a --***** line, the part header, a blank line, the file bytes, then
				// a closing --*****-- line. The boundary must match the one declared in
				// Content-Type.
				outputSteam.writeBytes(PREFIX + BOUNDARY + LINE_END);
				StringBuilder sb = new StringBuilder();
				sb.append("Content-Disposition: form-data; name=\"logo"
						+ "\";filename=\"" + newName + "\"" + LINE_END);
				outputSteam.writeBytes(sb.toString());
				outputSteam.writeBytes(LINE_END);
				FileInputStream fStream = new FileInputStream(filePath);
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				int length = -1;
				// Copies the file in 1024-byte chunks; read returns the count actually filled, so
				// the last partial chunk is written exactly.
				while ((length = fStream.read(buffer)) != -1) {
					outputSteam.write(buffer, 0, length);
				}

				outputSteam.writeBytes(LINE_END);
				outputSteam.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
				fStream.close();
				outputSteam.flush();
				InputStream is = conn.getInputStream();
				int ch;
				StringBuffer b = new StringBuffer();
				// Reads the reply one byte at a time, each byte appended as one char.
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}
				outputSteam.close();
				result = b.toString();

			} catch (Exception e) {
			} finally {
				// The progress dialog closes whether the upload succeeded or threw.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
		return result;
	}

	/**
	 * Created with the activity on the main thread; the upload callbacks only post here, so every
	 * dialog update runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_INIT_PROCESS:
				// Byte counts become kilobytes by integer division, e.g. 2,560,000 bytes sets max
				// 2500, and 1,228,800 uploaded bytes then shows as 1200 kb/2500 kb.
				progressDialog.setMax(msg.arg1 / 1024);
				break;
			case UPLOAD_IN_PROCESS:
				progressDialog.setProgress(msg.arg1 / 1024);
				break;
			case UPLOAD_FILE_DONE:
				String status = "";
				// Only a success code is treated as a server reply to parse. Any other code shows
				// the generic failure text.
				if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
					String json = (String) msg.obj;
					if (json != null) {
						try {
							JSONObject respon = new JSONObject(json);
							// An error of "0" shows description with flag 2, and anything else
							// shows it with flag 1; either way, confirming finishes the activity.
							// A reply without error or description throws, and nothing is shown.
							if (respon.get("error").equals("0")) {
								status = respon.getString("description");
								if (WeixinActivity.this != null
										&& !isFinishing()) {
									show(status, "2");
								}

							} else {
								status = respon.getString("description");
								if (WeixinActivity.this != null
										&& !isFinishing()) {
									show(status, "1");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					status = "上传失败，请检查网络或稍后再试！";
					if (WeixinActivity.this != null && !isFinishing()) {
						show(status, "1");
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private OnClickListener itemsOnClicks = new OnClickListener() {

		public void onClick(View v) {

			// 隐藏弹出窗口
			pop.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_pic:

				// CreateImageFile runs first so pngFile is set before it is passed as
				// EXTRA_OUTPUT. With return-data false, the photo is read from that file, not from
				// the result intent.
				CameraPhoto.CreateImageFile();
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 根据路径得到一个文件
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(CameraPhoto.pngFile));
				intent.putExtra("return-data", false);
				startActivityForResult(intent, CAMERA_WITH_DATA);

				break;
			case R.id.btn_pick_xiangce:
				// Starts the gallery picker; its result comes back through onActivityResult.
				AppTools.getSystemImage(WeixinActivity.this);
				break;
			default:
				break;

			}
		}

	};

	/**
	 * Shows a horizontal progress dialog and registers this activity as the listener. It then
	 * hands path, the file key pic and a json field to UploadUtil, and results arrive through the
	 * three callbacks below.
	 */
	private void toUploadFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		progressDialog.show();

		String fileKey = "pic";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		String url = ConValue.PATH + "feedBack";
		JSONObject jsondata = new JSONObject();
		try {

			// An absent id_member leaves the key out entirely here, while getJsonPost sends it as
			// an empty string.
			if (sp.getString("id_member") == null
					|| sp.getString("id_member").equals("")) {
			} else {
				jsondata.put("id_member",
						Des.encryptDES(sp.getString("id_member")));
			}
			jsondata.put("platform", "android");
			jsondata.put("version", ver);

			String content = context_content.getText().toString();
			if (content != null) {
				jsondata.put("content", content);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> paramsone = new HashMap<String, String>();
		paramsone.put("json", jsondata.toString());
		if (!"".equals(path)) {
			uploadUtil.uploadFile(path, fileKey, url, paramsone);
		}

	}

	/**
	 * Forwards the running byte count to the handler, which converts it to kilobytes.
	 */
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
	 * Closes the progress dialog, then passes on the response code and body, so the handler can
	 * compare the code with UploadUtil.UPLOAD_SUCCESS_CODE.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);

	}

	/**
	 * Compresses temp.png into yasuotemp.png, points path at it and sets the full decoded image as
	 * the image view's background. onSaveInstanceState treats this exact path as a camera photo.
	 */
	private void GetCameraBitmap() {

		CameraPhoto.compressPhoto(WeixinActivity.this, "yasuotemp.png",
				"temp.png");
		path = CameraPhoto.uphandpath + "yasuotemp.png";
		AppTools.getBitmapDegree(path);
		SoftReference<Bitmap> bitmapS = new SoftReference<Bitmap>(
				BitmapFactory.decodeFile(path));
		Drawable drawable = AppTools.convertBitmap2Drawable(bitmapS.get());
		shouquan.setBackgroundDrawable(drawable);
	}

	// 编辑框编辑完以后。隐藏软件盘
	private void hideIM(final View edt) {

		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			// A view not attached to a window has no token, so the call is skipped; any exception
			// from the service is ignored.
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}

		} catch (Exception e) {
		}

	}
}
