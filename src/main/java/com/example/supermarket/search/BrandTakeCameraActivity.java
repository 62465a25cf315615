/*
 * Drives a receipt-photo screen: a camera preview, a list of captured shots, and either an upload
 * of those shots or a hand-off to another screen. Creating the preview surface opens the camera
 * through the CameraInterface singleton and starts the preview. The throttled shutter asks that
 * singleton for a picture, and each saved path arrives in getpath, which switches to review mode
 * and appends to the two parallel lists listpath and listpaths. The finish button either posts
 * message 1 to the handler, which starts the upload, or forwards listpaths to
 * SelectTakePhotosActivity. Upload callbacks come back as handler messages 4, 5 and 2, while
 * accelerometer movement and touches request refocusing.
 */
package com.example.supermarket.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lib.Constant;
import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.CameraAdapter;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CameraInterface;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.DisplayUtil;
import com.example.supermarket.util.FileUtil;
import com.example.supermarket.util.UploadUtil;
import com.example.view.CameraFunc;
import com.example.view.CameraSurfaceView;
import com.example.view.CustomAlertDialog;
import com.example.view.CustomclearsDialogs;
import com.example.vo.SelectFriendsVO;
import com.example.vo.TakePhotoInfoVO;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandTakeCameraActivity extends Activity implements CameraInterface.CamOpenOverCallback,
		View.OnClickListener, CameraInterface.TakePath, UploadUtil.OnUploadProcessListener,
		SensorEventListener ,View.OnTouchListener {

	/**
	 * Screen width and height in pixels, set in onCreate from the default display metrics.
	 */
	int W, H;
	private ImageView mBack;
	private ImageButton camera_more;
	private ListView ticket_ll_preview; // 预览列表
	private ImageView mCamera_sd, ticketLine;
	private ImageButton mTackPic, mTackPics;// 拍照按钮
	private TextView ticket_iv_reset, ticket_tv_uptips, ticket_tv_ticketNum,
			ticket_tv_downtips, ticket_tv_leftline, ticket_tv_rightline;// 重拍和提示、页数
	private TextView ticket_iv_finish, ticket_number;// 完成、个数
	private RelativeLayout ticket_ll_action, top, ticket_tips_camera;
	private LinearLayout ticket_sl_preview; // 图片显示
	private CameraSurfaceView mSurfaceView;
	private Camera camera;
	private CameraAdapter adapter;
	int bottom_height;
	private Camera.Parameters parameters = null;
	public static final String CHAGE_CHOSE_RECEIVE = "CHAGE_CHOSE_RECEIVE";
	private Context mContext;
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	private IntentFilter filter;
	private CameraFunc cameraChoseFunc; // 自定义相机
	private Sensor mAccel;
	private SensorManager mSensorManager;
	boolean isTouch = true;
	int screenHeight;
	/**
	 * Gate for sensor-driven focusing: onSensorChanged clears it before calling setCameraFocus,
	 * and myAutoFocusCallback sets it back, so only one sensor-triggered focus request is pending
	 * at a time.
	 */
	private boolean mAutoFocus = true;
	private boolean mFlashBoolean = false;
	private int mScreenHeight;
	private int mScreenWidth;
	private boolean mInitialized = false;
	/**
	 * Previous accelerometer reading per axis; each event is compared with these to measure
	 * movement, and mInitialized seeds them from the first event so that event's deltas are zero.
	 */
	private float mLastX = 0;
	private float mLastY = 0;
	private float mLastZ = 0;
	/**
	 * Hit area for onInterceptTouchEvent; a down event counts as inside when it lies within these
	 * edges, inclusive.
	 */
	private Rect rec = new Rect();
	private boolean mInvalidate = false;
	/**
	 * Runs when a focus request finishes, whether it succeeded or not, and reopens the sensor
	 * gate.
	 */
	private Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mAutoFocus = true;
		}
	};
	SpUtil sp;
	/**
	 * Set in onCreate; the result dialogs use it to finish this screen.
	 */
	public static BrandTakeCameraActivity instance;
	private ImageView show_carm;
	String path;
	String pic;
	Bitmap bimap;
	int progress;
	int totalsize;
	String ver;
	Bundle bundle;
	int DST_CENTER_RECT_WIDTH;
	int DST_CENTER_RECT_HEIGHT;
	private int waterType = 0;
	private List<Map<String, String>> gamelist;
	List<SelectFriendsVO> list;
	List<TakePhotoInfoVO> lists;
	String id_tasks, type, id_actives, id_uploads_log, id_markets, market_name,
			address, tel, location, coupon_type, superoractivity, flags, update,
			id_task;
	/**
	 * Width-to-height ratio of the display from DisplayUtil, set in init and passed to
	 * doStartPreview; it holds -1 until init runs.
	 */
	float previewRate = -1;
	Point rectPictureSize = null;
	/**
	 * File paths of the shots in capture order, and in listpaths the FileUtil.bitmapToString form
	 * of the same file at the same index; every add and remove touches both so the indexes stay
	 * aligned, and uploads send listpaths.
	 */
	List<String> listpath = new ArrayList<String>();
	List<String> listpaths = new ArrayList<String>();
	String topath = "";
	/**
	 * True from the moment a shot is delivered until the user retakes or continues.
	 */
	boolean flag = false;
	int count=0;
	/**
	 * Time in milliseconds of the last accepted shutter press; 0 means no press has been accepted
	 * yet.
	 */
	long times = 0;
	
	private Boolean isSupportAutoFocus = true;
	private ProgressDialog progressDialog;
	String reate_mount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_camera);
		mContext = this;
		sp = new SpUtil(mContext);
		instance = this;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		W = mDisplayMetrics.widthPixels;
		H = mDisplayMetrics.heightPixels;
		ScreenManagers.getScreenManager().addActivity(this);
		bundle = getIntent().getExtras();
		findView();
		// Passed to every doTakePictures call so the camera singleton knows whether the device
		// offers autofocus.
		isSupportAutoFocus = mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		init();
		PushAgent.getInstance(mContext).onAppStart();
		bundle = getIntent().getExtras();
		 // Built once here and reused by both upload paths; touching outside it does not cancel it
		 // while an upload is running.
		 progressDialog = new ProgressDialog(this);
		 progressDialog.setCanceledOnTouchOutside(false);
		getString();
	}

	/**
	 * Binds the layout views and wires the retake, finish, continue and preview-touch listeners;
	 * init wires the rest.
	 */
	private void findView() {
		camera_more = (ImageButton) findViewById(R.id.ticket_iv_left);
		ticket_iv_reset = (TextView) findViewById(R.id.ticket_iv_reset);
		ticket_iv_finish = (TextView) findViewById(R.id.ticket_iv_finish);
		ticket_iv_reset.setOnClickListener(this);
		ticket_iv_finish.setOnClickListener(this);
		mSurfaceView = (CameraSurfaceView) findViewById(R.id.surfaceView);
		mCamera_sd = (ImageView) findViewById(R.id.ticket_iv_right);
		mTackPic = (ImageButton) findViewById(R.id.ticket_iv_middle);
		mTackPics = (ImageButton) findViewById(R.id.ticket_iv_middles);
		ticketLine = (ImageView) findViewById(R.id.ticketLine);
		ticket_tv_rightline = (TextView) findViewById(R.id.ticket_tv_rightline);
		ticket_tv_leftline = (TextView) findViewById(R.id.ticket_tv_leftline);
		ticket_tv_downtips = (TextView) findViewById(R.id.ticket_tv_downtips);
		mTackPics.setOnClickListener(this);
		mSurfaceView.setOnTouchListener(this);
		ticket_ll_action = (RelativeLayout) findViewById(R.id.ticket_ll_action);
		ticket_number = (TextView) findViewById(R.id.ticket_numbers);
		ticket_tv_ticketNum = (TextView) findViewById(R.id.ticket_tv_ticketNum);
		top = (RelativeLayout) findViewById(R.id.top);
		ticket_sl_preview = (LinearLayout) findViewById(R.id.ticket_sl_preview);
		ticket_ll_preview = (ListView) findViewById(R.id.ticket_ll_preview);
		ticket_tv_uptips = (TextView) findViewById(R.id.ticket_tv_uptips);
		show_carm = (ImageView) findViewById(R.id.show_carm);

	}

	/**
	 * @Title: init
	 * @Description: 初始化各类资源
	 */
	private void init() {
		// The accelerometer is looked up here, but it is only listened to between onResume and
		// onPause.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mScreenHeight = displaymetrics.heightPixels;
		mScreenWidth = displaymetrics.widthPixels;
		// The camera singleton is created and initialised with the context before this activity
		// registers on it.
		CameraInterface.getInstance();
		CameraInterface.init(mContext);
		camera_more.setOnClickListener(this);
		mCamera_sd.setOnClickListener(this);
		filter = new IntentFilter(CHAGE_CHOSE_RECEIVE);
		// This activity implements TakePath, whose getpath callback receives each captured photo
		// path.
		CameraInterface.getInstance().registerListener(this);
		previewRate = DisplayUtil.getScreenRate(BrandTakeCameraActivity.this);// 显示宽比显示高
		// The camera is opened only once the preview surface exists, inside
		// MySurfaceViewCallback.surfaceCreated.
		mSurfaceView.getHolder().addCallback(new MySurfaceViewCallback());
		cameraChoseFunc = new CameraFunc(this);
		mTackPic.setOnClickListener(new BtnListeners());
		// The app's versionName is sent in the upload JSON; it stays null if the package lookup
		// fails.
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			ver = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only for an ACTION_DOWN whose point lies inside rec; every other action returns
	 * false.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean tranparnet = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = ev.getX();
			float y = ev.getY();
			if (x >= rec.left && x <= rec.right && y >= rec.top
					&& y <= rec.bottom)
				tranparnet = true;
		}
		return tranparnet;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CameraInterface.getInstance().doStopCamera();
	}

	/**
	 * Maps the display rotation to the preview rotation as (90 - rotation in degrees + 360) % 360;
	 * for example ROTATION_180 gives (90 - 180 + 360) % 360 = 270, and an unknown value leaves 0.
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left button discards both shot lists and closes the screen.
		case R.id.ticket_iv_left:
			listpath.clear();
			listpaths.clear();
			finish();

			break;
		// Retake: restores camera mode and drops the most recent shot from both lists, so with 3
		// shots, 2 remain. If that leaves none, the first-shot prompts return and top is hidden.
		case R.id.ticket_iv_reset:
			flag = false;
			isTouch = true;
			camera_more.setVisibility(View.VISIBLE);
			mCamera_sd.setVisibility(View.VISIBLE);
			ticket_iv_reset.setVisibility(View.GONE);
			ticket_iv_finish.setVisibility(View.GONE);
			ticket_sl_preview.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.VISIBLE);
			mTackPic.setVisibility(View.VISIBLE);
			mTackPics.setVisibility(View.GONE);
			ticket_tv_ticketNum.setVisibility(View.VISIBLE);
			if (listpath.size() > 0) {
				listpath.remove(listpath.size() - 1);
				listpaths.remove(listpaths.size() - 1);
				if (listpath.size() == 0) {
					ticket_tv_uptips.setVisibility(View.VISIBLE);
					ticket_tv_downtips.setVisibility(View.VISIBLE);
					ticket_tv_uptips.setText("对准小票超市名称");
					top.setVisibility(View.GONE);
					ticket_tv_downtips.setText("小票太长？可以连续拍照多张上传");
				} else {
					top.setVisibility(View.VISIBLE);
					ticket_tv_uptips.setVisibility(View.GONE);
					ticket_tv_downtips.setVisibility(View.GONE);
				}

			} else {
				top.setVisibility(View.GONE);
			}

			break;
		// Continue: goes back to camera mode but keeps every shot, and shows the last one behind
		// the preview. With 2 shots, ticket_tv_ticketNum shows 3, ticket_number shows 2, and the
		// background is listpath.get(1) scaled by AppTools.ratio to 480 by 800.
		case R.id.ticket_iv_middles:
			flag = false;
			isTouch = true;
			camera_more.setVisibility(View.VISIBLE);
			mCamera_sd.setVisibility(View.VISIBLE);
			ticket_iv_reset.setVisibility(View.GONE);
			ticket_iv_finish.setVisibility(View.GONE);
			top.setVisibility(View.VISIBLE);
			ticket_tv_ticketNum.setVisibility(View.VISIBLE);
			ticket_sl_preview.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.VISIBLE);
			mTackPic.setVisibility(View.VISIBLE);
			mTackPics.setVisibility(View.GONE);
			if (listpath.size() > 0) {
				int i = listpath.size();
				if (listpath.size() == 0) {
					ticket_tv_uptips.setVisibility(View.VISIBLE);
					ticket_tv_downtips.setVisibility(View.VISIBLE);
					ticket_tv_uptips.setText("对准小票超市名称");
					ticket_tv_downtips.setText("小票太长？可以连续拍照多张上传");
				} else {
					ticket_tv_uptips.setVisibility(View.GONE);
					ticket_tv_downtips.setVisibility(View.GONE);
				}
				ticket_tv_ticketNum.setText(String.valueOf(i + 1));
				Bitmap bitmap = AppTools.ratio(listpath.get(i - 1), 480, 800);
				if (bitmap != null) {
					android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
							Constant.ConValue.screenWidth,
							android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
					show_carm.setLayoutParams(lp);
					Drawable drawable = AppTools.convertBitmap2Drawable(bitmap);
					show_carm.setBackgroundDrawable(drawable);
					if (bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				ticket_number.setText(String.valueOf(i));
			}
			break;
		// The right button opens CameraTitleActivity with the extra ismiss set to true.
		case R.id.ticket_iv_right:
			Intent intent = new Intent(mContext, CameraTitleActivity.class);
			intent.putExtra("ismiss", true);
			startActivity(intent);
			break;
		// The extra takephoto decides the outcome: "1" uploads from this screen, and any other
		// non-null value forwards listpaths to SelectTakePhotosActivity. When it is null, nothing
		// happens.
		case R.id.ticket_iv_finish:
			String take_photo = bundle.getString("takephoto");
			if (take_photo != null) {
				if (take_photo.equals("1")) {
					try {
						// Logs analytics event "3" keyed by market_name when coupon_type is "4",
						// and event "2" otherwise; nothing is logged when coupon_type is null.
						if (coupon_type != null) {
							if (coupon_type.equals("4")) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("活动", market_name);
								MobclickAgent.onEventValue(mContext, "3", map,
										Integer.MAX_VALUE);
							} else {
								Map<String, String> map = new HashMap<String, String>();
								map.put("超市", market_name);
								MobclickAgent.onEventValue(mContext, "2", map,
										Integer.MAX_VALUE);
							}
						}
						sp.putVal("shuoming", "1");
						sp.commit();
						if (AppTools.isConnect(mContext)) {
							if (listpath != null) {
								// The upload is started through message 1, so the handler picks
								// replaceTicket or uploadTicket depending on update.
								handler.sendEmptyMessage(1);
								try {
								     Thread.sleep(500);
								    } catch (InterruptedException e) {
								     e.printStackTrace();
								}
							} else {
								Toast.makeText(
										BrandTakeCameraActivity.this,
										"上传的文件路径出错", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(mContext,
									"网络异常，请检查网络！", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Intent in = new Intent(this,
							SelectTakePhotosActivity.class);
					// The whole incoming bundle is reused, with the encoded shots added under
					// "list", before the camera singleton's mCamera is cleared and this screen
					// closes.
					bundle.putSerializable("list",(Serializable)listpaths);
					in.putExtras(bundle);
					startActivity(in);
					CameraInterface.getInstance().mCamera = null;
					finish();
				}
			}
			break;

		}
	}

	/**
	 * Appends one shot to both lists and creates the preview adapter on the first call, using
	 * bottom_height from onWindowFocusChanged; later calls refresh it. It then scrolls to the
	 * newest item at index size - 1.
	 */
	private void getImageView(String path) {
		String paths = FileUtil
		.bitmapToString(path);
		listpaths.add(paths);
		listpath.add(path);
		if (adapter == null) {
			adapter = new CameraAdapter(mContext, listpath, bottom_height);
			ticket_ll_preview.setAdapter(adapter);
		} else {
			// Points the adapter at the same list object it already holds, then redraws it.
			adapter.list = listpath;
			adapter.notifyDataSetChanged();
		}
		int k = listpath.size();
		if (listpath.size() > 0) {
			if (listpath.size() == 1) {
				ticket_tv_ticketNum.setVisibility(View.GONE);
				ticket_tv_uptips.setVisibility(View.VISIBLE);
				ticket_tv_uptips.setText("请确保小票拍摄完整");
			} else {
				ticket_tv_ticketNum.setVisibility(View.GONE);
				ticket_tv_uptips.setVisibility(View.VISIBLE);
			}
		}
		ticket_ll_preview.setSelection(k - 1);
		System.gc();

	}

	@Override
	public void getpath(String path, Bitmap map) {
		flag = true;
		isTouch = true;
		if (flag) {
			camera_more.setVisibility(View.GONE);
			mCamera_sd.setVisibility(View.GONE);
			ticket_iv_reset.setVisibility(View.VISIBLE);
			ticket_iv_finish.setVisibility(View.VISIBLE);
			mTackPic.setVisibility(View.GONE);
			mTackPics.setVisibility(View.VISIBLE);
			ticket_tv_uptips.setVisibility(View.VISIBLE);
			ticket_tv_downtips.setVisibility(View.VISIBLE);
			ticket_tv_downtips.setText("小票一次拍不全？没关系，继续拍吧！");
		}
		if (path != null) {
			top.setVisibility(View.GONE);
			mSurfaceView.setVisibility(View.GONE);
			ticket_sl_preview.setVisibility(View.VISIBLE);
			getImageView(path);

		}

	}

	public Drawable getDr(int v) {
		return mContext.getResources().getDrawable(v);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = 5;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor during construction on the main thread, so the
	 * upload callbacks reach the views on that thread. The codes are 1 to start the upload, 2 for
	 * the result, 4 for the total size and 5 for progress.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				// Only a success code is parsed, and the body must hold "description" and "error".
				// A missing key throws JSONException, which is caught, so no dialog is shown.
				if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
					String response_str = (String) msg.obj;
					gamelist = new ArrayList<Map<String, String>>();
					if (response_str != null) {
						try {
							JSONObject responses;
							responses = new JSONObject(response_str);
							String description = responses
									.getString("description");

							// Success requires error to equal the string "0", which clears both
							// shot lists and shows the success dialog; any other value shows the
							// description through shows with flag "2", which closes the screen.
							if (responses.get("error").equals("0")) {
								listpath.clear();
								listpaths.clear();
								if (BrandTakeCameraActivity.this != null
										&& !BrandTakeCameraActivity.this
												.isFinishing()) {
									showDilog(description, "上传成功");
								}

							} else {
								if (BrandTakeCameraActivity.this != null
										&& !BrandTakeCameraActivity.this
												.isFinishing()) {
									shows(description, "2");
								}

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}

				break;
			case 1:
				if (update != null && !update.equals("")) {
					toUpdateFile();
				} else {
					toUploadFile();
				}
				break;
			case 4:// 上传小票
				// Byte counts become kilobytes by integer division, so 2,621,440 bytes sets the
				// maximum to 2560.
				progressDialog.setMax(msg.arg1 / 1024);
				break;
			case 5:// 上传小票

				progressDialog.setProgress(msg.arg1 / 1024);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the intent extras into fields, so the intent must carry extras. A non-empty update
	 * switches the finish button to the replace endpoint and also reads id_uploads_log; id_task
	 * comes from preferences, separately from id_tasks.
	 */
	public void getString() {
		Bundle bundle = getIntent().getExtras();
		id_tasks = bundle.getString("id_task");
		id_actives = bundle.getString("id_active");
		type = bundle.getString("active_type");
		id_task=sp.getString("id_task");
		id_markets = bundle.getString("id_market");
		address = bundle.getString("address");
		market_name = bundle.getString("market_name");
		tel = bundle.getString("tel");
		location = bundle.getString("location");
		coupon_type = bundle.getString("coupon_type");
		superoractivity = bundle.getString("superoractivity");
		list = (List<SelectFriendsVO>) bundle.getSerializable("list");
		lists = (List<TakePhotoInfoVO>) bundle.getSerializable("infolist");
		flags = bundle.getString("flag");
		update = bundle.getString("update");
		if (update != null && !update.equals("")) {
			id_uploads_log = getIntent().getStringExtra("id_uploads_log");
		}
		reate_mount = bundle.getString("reate_mount");
	}

	/**
	 * Result dialog: the positive button closes this screen, and the negative button also exits
	 * the screen stack and switches the main tab.
	 */
	public void showDilog(String msg, String title) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
		builder.setTitle(title);
		if (msg != null) {
			builder.setMessage(msg);
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
 				if (BrandTakeCameraActivity.instance != null
						&& !BrandTakeCameraActivity.instance.isFinishing()) {
					BrandTakeCameraActivity.instance.finish();
				}
				BrandTakeCameraActivity.this.finish();
			}
		});
		builder.setNegativeButton("查看任务", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BrandTakeCameraActivity.this.finish();
				ScreenManagers.getScreenManager().exit();
				MainActivity.changeTabM();
			}
		});
		builder.create().show();
	}

	/**
	 * @Title: toUploadFile
	 * @Description: 上传选择的小票
	 */
	@SuppressLint("NewApi")
	private void toUploadFile() {
		progressDialog.setMessage("正在上传小票...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		progressDialog.show();
		String fileKey = "img[]";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(BrandTakeCameraActivity.this);
		String url=Constant.ConValue.PATH + "uploadTicket";
		JSONObject jsondata = new JSONObject();
		try {
			jsondata.put("version", ver);
			jsondata.put("platform", "android");
			jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
			if (id_actives != null && !id_actives.equals("")) {
				jsondata.put("id_active", id_actives);
			} else {
				jsondata.put("id_active", "");
			}
			if (type != null && !type.equals("")) {
				jsondata.put("active_type", type);
			} else {
				jsondata.put("active_type", "");
			}
			if (id_tasks != null && !id_tasks.equals("")) {
				jsondata.put("id_task", id_tasks);
			} else {
				jsondata.put("id_task", "");
			}
			if (coupon_type != null && !coupon_type.equals("")) {
				jsondata.put("coupon_type", coupon_type);
			} else {
				jsondata.put("coupon_type", "");
			}
			if (type != null && !type.equals("")) {
				jsondata.put("id_market", id_markets);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		uploadUtil.uploadFiless(listpaths, fileKey, url, params);
	}

	/**
	 * @Title: toUpdateFile
	 * @Description: 更新选择的小票
	 */
	@SuppressLint("NewApi")
	private void toUpdateFile() {
		progressDialog.setMessage("正在上传小票...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		progressDialog.show();
		String fileKey = "img[]";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(BrandTakeCameraActivity.this);
		String url=Constant.ConValue.PATH + "replaceTicket";
		JSONObject jsondata = new JSONObject();
		try {
			jsondata.put("id_member", Des.encryptDES(sp.getString("id_member")));
			jsondata.put("id_uploads_log", id_uploads_log);
			jsondata.put("version", ver);
			jsondata.put("platform", "android");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(jsondata.toString());
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		uploadUtil.uploadFiless(listpaths, fileKey, url, params);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Records the action bar height on each focus change; it stays 0 until the first
		// measurement, and the value is only used when the preview adapter is first created.
		bottom_height = ticket_ll_action.getHeight();
	}

	@Override
	public void cameraHasOpened() {

	}

	/**
	 * Shutter throttle: the first press always shoots, and later presses shoot only after more
	 * than 4000 ms. For example, with a shot accepted at 10,000, a press at 13,000 is ignored and
	 * one at 14,500 shoots, setting times to 14,500.
	 */
	private class BtnListeners implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ticket_iv_middle:
				long start = System.currentTimeMillis();
				// 时间差大于4秒 可以点击
				if (times == 0) {
					times = start;
					CameraInterface.getInstance().doTakePictures(
							isSupportAutoFocus, mTackPic);
				} else {
					if (start - times > 4*1000) {
						CameraInterface.getInstance().doTakePictures(
								isSupportAutoFocus, mTackPic);
						times = start;
					}
				}
				break;
			}
		}
	}
	@Override
	public void onSensorChanged(SensorEvent event) { 
		
		if (mInvalidate) {   
            mInvalidate = false;   
        }   
        float x = event.values[SensorManager.DATA_X];   
        float y = event.values[SensorManager.DATA_Y];   
        float z = event.values[SensorManager.DATA_Z];   
        if (!mInitialized) {   
            mLastX = x;   
            mLastY = y;   
            mLastZ = z;   
            mInitialized = true;   
        }   
        float deltaX = Math.abs(mLastX - x);   
        float deltaY = Math.abs(mLastY - y);   
        float deltaZ = Math.abs(mLastZ - z);   
        // 任一方向加速度变化较大时重新对焦
        if (deltaX > 0.5) {   
            if (mAutoFocus){   
                mAutoFocus = false;   
                CameraInterface.getInstance().setCameraFocus(myAutoFocusCallback);   
            }   
        }   
        if (deltaY > 0.5) {   
            if (mAutoFocus) {   
                mAutoFocus = false;   
                CameraInterface.getInstance().setCameraFocus(myAutoFocusCallback);   
            }   
        }   
        if (deltaZ > 0.5) {   
            if (mAutoFocus) {   
                mAutoFocus = false;   
                CameraInterface.getInstance().setCameraFocus(myAutoFocusCallback);   
            }   
        }   
        // The baseline is updated on every event, so a slow drift of under 0.5 per event never
        // triggers focusing.
        mLastX = x;   
        mLastY = y;   
        mLastZ = z;   
    }
	
	
	@Override  
	protected void onPause() {  
		super.onPause();  
		    mSensorManager.unregisterListener(this);  
		CameraInterface.getInstance().doStopCamera();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("拍照");
	}  
	  
	 @Override  
	protected void onResume() {   
		super.onResume();  
		//为加速度传感器注册监听器  
		mSensorManager.registerListener(this, mAccel, SensorManager.SENSOR_DELAY_UI);   
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("拍照");
	}
	 @Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

	 /**
	  * Ties the camera to the surface's lifetime: creation opens the camera, starts the preview at
	  * previewRate and focuses once, and destruction stops the camera.
	  */
	 private class MySurfaceViewCallback implements SurfaceHolder.Callback{

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				 CameraInterface.getInstance().doOpenCamera(BrandTakeCameraActivity.this);
				 CameraInterface.getInstance().doStartPreview(holder, previewRate);  
				 CameraInterface.getInstance().setCameraFocus(myAutoFocusCallback);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				CameraInterface.getInstance().doStopCamera();
			}
			 
			 
		 }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())   
        {   
        case MotionEvent.ACTION_DOWN:
        		CameraInterface.getInstance().setCameraFocus(myAutoFocusCallback);
            break;   
        }   
		
		return false;
	}
	/**
	 * Failure dialog: after dismissal, a flag of "1" keeps the screen open, and any other value
	 * closes it.
	 */
	public void shows(String mess, final String flag) {
		CustomclearsDialogs.Builder builder = new CustomclearsDialogs.Builder(this);
		builder.setMessage(mess,flag);
		builder.setPositiveButton("我知道了",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						if(!flag.equals("1")){
							if (BrandTakeCameraActivity.instance != null
									&& !BrandTakeCameraActivity.instance.isFinishing()) {
								BrandTakeCameraActivity.instance.finish();
							};
							BrandTakeCameraActivity.this.finish();
						}
					}
				});
		builder.create().show();
	}
}
