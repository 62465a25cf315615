/*
 * Drives the "my" tab: a header with the member's avatar, nickname, gold and activity counts, and
 * a paged, pull-to-refresh list of the member's tasks grouped under time headings. getData posts
 * the page number and the encrypted member id through Volley, and the reply reaches dataHandler,
 * which flattens it into one list of String time headings followed by their TaskInfoVO rows. That
 * list feeds TaskContentAdapter, whose callbacks lead to a share dialog (getShare, then
 * dataHandler case 3, then a WeChat share) or to the photo popup. The avatar path runs camera or
 * gallery, then crop, then compress, then handler TO_UPLOAD_FILE, then UploadUtil, with progress
 * posted back to the same handler. A member counts as logged in when the "id_member" preference is
 * non-empty, and the static page, pageCount and lodning fields are shared by every instance.
 */
package com.example.supermarket.fragement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.example.db.DBManager;
import com.example.lib.Constant;
import com.example.lib.FileIO;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.TaskContentAdapter;
import com.example.supermarket.setting.FavorActivity;
import com.example.supermarket.setting.MoneyActivity;
import com.example.supermarket.setting.NoticeActivity;
import com.example.supermarket.setting.SettingActivity;
import com.example.supermarket.setting.UploadPicActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.CameraManager;
import com.example.supermarket.util.CameraPhoto;
import com.example.supermarket.util.CustomProgressDialog;
import com.example.supermarket.util.Des;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.MyVolley;
import com.example.supermarket.util.RoundImageView;
import com.example.supermarket.util.SDCardFileUtils;
import com.example.supermarket.util.ToastUtil;
import com.example.supermarket.util.UploadUtil;
import com.example.supermarket.util.Utils;
import com.example.supermarket.wxapi.WXEntryActivity;
import com.example.view.BadgeView;
import com.example.view.CuclearsDialogs;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomDialog;
import com.example.view.CustomTextView;
import com.example.view.CustomclearsDialogs;
import com.example.view.SelectCarmarsPopupWindow;
import com.example.view.XListView;
import com.example.vo.TakePhotoInfoVO;
import com.example.vo.TaskInfoVO;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter callbacks (showshare, showpop), the UploadUtil progress callbacks and the
 * XListView pull callbacks, so one object receives list, upload and refresh events.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "ShowToast" })
@SuppressWarnings({ "unused", "deprecation" })
public class MyFragment extends BaseFragment implements OnClickListener,
		TaskContentAdapter.Listener, UploadUtil.OnUploadProcessListener,
		XListView.IXListViewListener {
	// Fields marked with afinal's ViewInject are filled by FinalActivity.initInjectedView, which
	// this fragment runs on both the content view and the footer view; the click attribute routes
	// taps to click_button by method name, so that method must keep its name.
	@ViewInject(click = "click_button", id = R.id.no_login)
	CustomButtonTextView no_login;
	private TaskContentAdapter adapter;
	private File file1;
	// Set to true once the first-load jump has scrolled the list to a task with status "4".
	private boolean flag2;
	// Last firstVisibleItem seen by the scroll listener; comparing against it tells whether the
	// list moved up or down.
	private int start;
	// Stack of list indices of the time headings passed while scrolling down; its second-to-last
	// entry is the heading to restore when scrolling back up.
	private ArrayList<Integer> arr;
	// Floating heading that shows the time group of the top visible row.
	private TextView tv_time;
	@ViewInject(id = R.id.showbage)
	ImageView showbage;
	@ViewInject(id = R.id.my_tips)
	CustomTextView my_tips;
	SelectCarmarsPopupWindow pop;
	private View v_line;

	private RoundImageView userPhoto;

	View views;
	private CustomTextView gold_number; // 任务个数
	private CustomTextView activity_number; // 活动个数
	RequestQueue requestQueue;
	int height;
	Context mContext;
	private CustomTextView friends_number; // 金币个数
	private LinearLayout titleheight;

	private CustomTextView setting_user; // 昵称

	private ImageButton setting_set, setting_notice;

	@ViewInject(click = "click_button", id = R.id.no_task)
	CustomButtonTextView no_task;

	View headView;

	StickyListHeadersListView listView;

	Button mycanle;

	// One-based page number of the task list. It is reset to 1 by onResume and onRefresh, advanced
	// by onLoadMore and stepped back on a failed request. Being static, it is shared by all
	// instances.
	public static int page = 1;

	private ProgressDialog progressDialog;
	private static BadgeView badge1;

	@ViewInject(id = R.id.share_list)
	XListView share_list;

	// Holds the merged list once a second page has been appended; the scroll listener prefers it
	// over shareList when it is non-empty.
	private List plist;

	@ViewInject(id = R.id.task_footerviews)
	LinearLayout task_footerviews;
	// Total number of pages from the last reply's "pagecount"; load-more stays enabled only while
	// page is below it.
	public static int pageCount;

	LayoutInflater inflater;

	private RelativeLayout gofriends, amountMoney;
	String goldcount;
	public static String sucess = null; // 默认null
	RelativeLayout layout_view;

	// Message codes for the upload handler; they differ from TO_UPLOAD_FILE (1) and
	// UPLOAD_FILE_DONE (2), so all four can share one switch.
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;

	private static final int THUMB_SIZE = 150;

	public static MyFragment myFragment;

	// Request codes checked in onActivityResult: 1 for camera capture, 2 for the crop that follows
	// it, and 3 for the crop after a gallery pick. The gallery pick itself uses the literal 5.
	// PHOTO_PICKED_WITH_DATAS has the same value as TO_SELECT_PHOTO.
	public static final int PHOTO_PICKED_WITH_DATA = 2;
	public static final int CAMERA_WITH_DATA = 1;
	public static final int TO_SELECT_PHOTO = 3;
	public static final int PHOTO_PICKED_WITH_DATAS = 3;
	private IWXAPI api;
	/* 上传文件至Server的方法 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完成

	// Crop output target, set in addContentView to caijiantemp.png under supermarket_photo/temp on
	// external storage; GetCameraBitmap and the gallery branch both read back from this file.
	public static File pngFile = null;

	public final String APP_ID = "YOUR_WECHAT_APP_ID";
	String path, fileDir, ver, filePath;

	private List shareList;
	// Starts at 0 and becomes 1 after the first non-empty list reply; from then on, onResume
	// reloads through goThread, which shows a progress dialog first.
	private static int lodning = 0;
	// "1" means the first load after the fragment is created, which is the only time the handler
	// may jump to a status-"4" task; refresh, load-more and reaching the last page set it to "2".
	String pic = "", url = "", title = "", desc = "", flag = "1";
	String headPath;
	// HTML text shown as the message of the share dialog; set by showshare before getShare runs.
	String rebate;

	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;

	int progress, totalsize; // 进度

	SpUtil sp;

	String rates;

	// Row 0 is the XListView header, so list index = position - 1, and a position beyond the list
	// size is the footer. Example: with 5 entries, position 3 reads index 2 and position 6 is
	// ignored. Only TaskInfoVO rows whose is_look_ticket is "1" open the ticket dialog.
	OnItemClickListener taskItem = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg2 == 0 || adapter == null || arg2 > adapter.list.size()) {

			} else {
				Object obje = adapter.list.get(arg2 - 1);
				if (obje instanceof TaskInfoVO) {
					TaskInfoVO info = (TaskInfoVO) obje;
					if (info.getIs_look_ticket() != null
							&& info.getIs_look_ticket().equals("1")) {
						String message_str = "";
						// Each full-width semicolon becomes a <br> tag, so every clause of the
						// message lands on its own line.
						if (info.getMessage().contains("；")) {
							message_str = info.getMessage().replaceAll("；",
									"<br>");
						} else {
							message_str = info.getMessage();
						}
						alertDialogs(message_str, info.getId_task(),
								info.getAlert_title(),
								info.getIs_show_ticket_title());
					}
				}
			}
		}
	};

	String[] olderList = null;

	int count = 0;

	// Runs on the thread that created the fragment; the Volley listeners post here. Case 1 carries
	// a task-list page and case 3 carries share info.
	Handler dataHandler = new Handler() {
		private String hit_alert;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:

				// Ends the pull indicators at once, before any parsing that might throw.
				onLoad();
				String response_str = (String) msg.obj;
				System.out.println(response_str
						+ "-------------------------------------");
				System.out.println("my" + response_str);
				if (!Utils.isEmpty(response_str)) {
					try {
						// Recreated for every reply, so it holds only this page's entries; merging
						// with earlier pages happens further down.
						shareList = new ArrayList<Object>();
						JSONObject response = new JSONObject(response_str);
						// Read before the error check; a missing "pagecount" throws JSONException,
						// which lands in the catch below.
						String pgs = response.get("pagecount").toString();
						pageCount = Integer.parseInt(pgs);
						// The reply counts as a success only when "error" holds the string "0".
						if (response.get("error").equals("0")) {
							// Header numbers are filled only for a logged-in member; logged-out
							// values are reset in myTops.
							if (sp.getString("id_member") != null
									&& !sp.getString("id_member")
											.equals("")) {
								// 用户已登录
								activity_number.setVisibility(View.VISIBLE);
								if (null != response) {
									setting_user.setText(sp
											.getString("name"));
									try {
										friends_number.setText(response
												.getString("goldCount"));
										goldcount = response
												.getString("goldCount");
										if (response.getString("activeCount") != null
												&& !(response.getString(
														"activeCount")
														.equals(""))) {
											// A positive activity count also triggers search(),
											// which shows the guide a single time.
											if (Integer.parseInt(response
													.getString("activeCount")) > 0) {
												activity_number
														.setText("您参与了"
																+ response
																		.getString("activeCount")
																+ "个活动");
												search();
											} else {
												activity_number
														.setText("您暂未参加活动");
											}
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							// Each "list" element is one time group holding a "times" heading and
							// a "task" array. These are flattened into shareList as the heading
							// followed by its tasks, and tagList gets one blank TaskInfoVO per
							// group. Example: groups with 2 and 1 tasks give shareList [t1, A, B,
							// t2, C] and a tagList of size 2.
							JSONArray showArray = response
									.getJSONArray("list");

							List<TaskInfoVO> tagList = new ArrayList<TaskInfoVO>();
							for (int i = 0; i < showArray.length(); i++) {
								JSONObject productObj = showArray
										.getJSONObject(i);
								TaskInfoVO task = new TaskInfoVO();
								tagList.add(task);
								shareList.add(productObj.getString("times"));
								JSONArray jsonArray2 = productObj
										.getJSONArray("task");
								for (int k = 0; k < jsonArray2.length(); k++) {
									TaskInfoVO tasks = new TaskInfoVO();
									JSONObject taskObj = jsonArray2
											.getJSONObject(k);
									// Biaozhi "1" marks the first task under a heading and "2"
									// marks the rest.
									if (k == 0) {
										tasks.setBiaozhi("1");
									} else {
										tasks.setBiaozhi("2");
									}
									tasks.setActive_type(taskObj
											.getString("active_type"));
									// 品牌logo
									tasks.setBrand_logo(taskObj
											.getString("brand_logo"));
									// 领取时间
									tasks.setC_time(taskObj
											.getString("c_time"));
									tasks.setCreate_time(taskObj
											.getString("create_time"));
									// coupon_type
									tasks.setCoupon_type(taskObj
											.getString("coupon_type"));
									// finish_count
									tasks.setFinish_count(taskObj
											.getString("finish_count"));
									// id_active
									tasks.setId_active(taskObj
											.getString("id_active"));
									// id_task任务Id
									tasks.setId_task(taskObj
											.getString("id_task"));
									// alert_title
									tasks.setAlert_title(taskObj
											.getString("alert_title"));
									// flag_name
									if (taskObj.has("flag_name")) {
										tasks.setFlag_name(taskObj
												.getString("flag_name"));
									}
									// rebate_alert
									if (taskObj.has("rebate_alert")) {
										String rebate_alert = taskObj
												.getString("rebate_alert");
										tasks.setRebate_alert(rebate_alert);
									}
									// id_member
									tasks.setId_member(taskObj
											.getString("id_member"));
									// status
									tasks.setStatus(taskObj.getString("status"));
									// active_name
									tasks.setTask_name(taskObj
											.getString("active_name"));
									// address
									if (taskObj.has("address")) {
										tasks.setAddress(taskObj
												.getString("address"));
									}
									// ticket_times
									tasks.setTicket_times(taskObj
											.getString("ticket_times"));
									// status_name
									if (taskObj.has("status_name")) {
										tasks.setStatus_name(taskObj
												.getString("status_name"));
									}
									// market_name
									if (taskObj.has("market_name")) {
										tasks.setMarketname(taskObj
												.getString("market_name"));
									}
									// is_look_ticket
									tasks.setIs_look_ticket(taskObj
											.getString("is_look_ticket"));
									// is_show_ticket_title
									tasks.setIs_show_ticket_title(taskObj
											.getString("is_show_ticket_title"));
									// active_type
									tasks.setActive_type(taskObj
											.getString("active_type"));
									// cr_time
									tasks.setTimes(taskObj.getString("cr_time"));

									tasks.setId_market(taskObj
											.getString("id_market"));
									// Keys read with getString are required, and a missing one
									// throws and aborts the whole page. Keys guarded by has() are
									// optional. The rebate amounts (coupon_type "4"), the goods
									// logo (store_type "2") and the message are read only when
									// store_type is present.
									if (taskObj.has("store_type")) {
										if (taskObj.getString("coupon_type")
												.equals("4")) {
											tasks.setRebate_amount(taskObj
													.getString("rebate_amount"));
											tasks.setAmount(taskObj
													.getString("amount"));
										}
										tasks.setStore_type(taskObj
												.getString("store_type"));
										if (taskObj.getString("store_type")
												.equals("2")) {
											tasks.setGoodslogo(taskObj
													.getString("logo"));
										}
										if (taskObj.has("message")) {
											tasks.setMessage(taskObj
													.getString("message"));
										}
									}
									shareList.add(tasks);
								}
							}
							// The first reply creates the adapter and seeds the floating heading
							// with the first time string. Later replies reuse the adapter.
							if(adapter==null){
								set_listview_adapter(shareList, response,
										tagList);// 关联数据
								if(shareList!=null&&shareList.size()>0){
									tv_time.setText((String)shareList.get(0));
								}
							}else{
								// 刷新数据
								if (page == 1) {
									// Page 1 replaces the rows; a later page copies the old rows
									// into a new plist and appends this page's entries to it.
									adapter.list = shareList;
								} else {
									plist = new ArrayList<>(adapter.list);
									plist.addAll(shareList);
									adapter.list = plist;
								}
								adapter.task = response;
								adapter.notifyDataSetChanged();
							}
							// On the first load after a share ("fan" is "1"), the handler walks
							// the entries in order, updating the floating heading at each time
							// string, and stops at the first task with status "4". It scrolls
							// there only when the "isok" preference is true, and it resets the
							// heading stack to [0].
							if (flag.equals("1")
									&& sp.getString("fan").equals("1")) {
								for (int i = 0; i < shareList.size(); i++) {
									if (sp.getString("fan").equals("1")) {
										if (shareList.get(i) != null) {
											if (shareList
													.get(i) instanceof String) {
												tv_time.setText((String) shareList
														.get(i));
											} else {
												TaskInfoVO info = (TaskInfoVO) shareList
														.get(i);
												if (info.getStatus() != null
														&& info.getStatus()
																.equals("4")) {
													SpUtil spUtil = new SpUtil(
															mContext);
													if (spUtil.getBool("isok")) {
														arr.clear();
														arr.add(0);
														share_list
														.setSelection(i);
														flag2 = true;
													}
													// The walk stops at the first status-"4" task
													// whether or not the scroll happened.
													break;
												}
											}
										}
									}

								}
							}
							// Example: with pageCount 3, pages 1 and 2 leave load-more on; page 3
							// turns it off and marks flag "2".
							if (page < pageCount) {
								share_list.setPullLoadEnable(true);
							} else {
								flag = "2";
								Toast.makeText(mContext, "已滑动到底部，没有更多数据了!",
										Toast.LENGTH_SHORT);
								onLoad();
								share_list.setPullLoadEnable(false);
							}
						}
						// Also reached for replies whose error is not "0", because shareList stays
						// empty then. A logged-in member is offered the no-task button and a
						// logged-out one the login button.
						if (shareList.size() <= 0) {
							onLoad();
							task_footerviews.setVisibility(View.VISIBLE);
							if (sp.getString("id_member") != null
									&& !sp.getString("id_member").equals("")) {
								// 登录状态观察

								my_tips.setVisibility(View.VISIBLE);
								no_login.setVisibility(View.GONE);
								no_task.setVisibility(View.VISIBLE);
								my_tips.setText("亲，你还未参加返利活动！");
							} else {
								// 未登录提示
								my_tips.setVisibility(View.VISIBLE);
								no_login.setVisibility(View.VISIBLE);
								no_task.setVisibility(View.GONE);
								my_tips.setText("亲，你还没有登录哦！");
							}
						} else {
							// With rows present, a logged-out member still sees the login tip in
							// the footer below the list.
							if (sp.getString("id_member") != null
									&& !sp.getString("id_member").equals("")) {
								task_footerviews.setVisibility(View.GONE);
								my_tips.setVisibility(View.GONE);
								no_login.setVisibility(View.GONE);
								no_task.setVisibility(View.GONE);
							} else {
								onLoad();
								task_footerviews.setVisibility(View.VISIBLE);
								my_tips.setVisibility(View.VISIBLE);
								no_login.setVisibility(View.VISIBLE);
								my_tips.setText("亲，你还没有登录哦！");
								no_task.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						CustomProgressDialog.promiss();
						e.printStackTrace();
					}finally{
						// Runs after both success and JSON failure, so the pull indicators and the
						// progress dialog from goThread always close.
						onLoad();
						CustomProgressDialog.promiss();
					}
					// Set only for a non-empty reply string.
					lodning = 1;
				}

				break;
			// Reply to getShare: a dialog offers to share the returned link to WeChat Moments.
			case 3:
				// 分享
				String response_strs = (String) msg.obj;
				System.out.println(response_strs
						+ "=====================");
				if (!Utils.isEmpty(response_strs)) {
					try {
						JSONObject responses = new JSONObject(response_strs);
						if (responses.get("error").equals("0")) {
							JSONObject shareInfo = responses
									.getJSONObject("list");
							// "pic" is optional; when it is absent, the value from an earlier
							// share is kept. The description, by contrast, is reset to "".
							if (shareInfo.has("pic")) {
								pic = shareInfo.getString("pic");
							}
							url = shareInfo.getString("url");
							title = shareInfo.getString("title");
							if (shareInfo.has("description")) {
								desc = (shareInfo.getString("description"));
							} else {
								desc = "";
							}
							CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
							if (rebate != null) {
								System.out.println(Html.fromHtml(rebate)
										+ "---------------");
								builder.setMessage(Html.fromHtml(rebate));
							}
							builder.setPositiveButton("立即分享",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// When WeChat is missing, a toast is shown instead of
											// sharing.
											if (api.isWXAppInstalled()) {

												// ---微信分享----
												new Thread() {
													public void run() {
														// Set before sharing so that WXEntryActivity can
														// tell this share apart from others.
														WXEntryActivity.shareSource = "2";
														AppTools.weixinShare(
																api,
																false,
																pic,
																title,
																url,
																desc,
																mContext);

													}

												}.start();
											} else {
												Toast.makeText(
														mContext,
														"您还未安装微信应用",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									});

							// The negative button has an empty label and only closes the dialog.
							builder.setNegativeButton("",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			}
		};

	};

	// Hides the base title widgets except the "my" title text, inflates the settings layout,
	// injects its views and sets pngFile. findViewById reads mContentView, so it relies on this
	// having inflated it first.
	@Override
	void addContentView() {
		// Publishes this instance through the static myFragment field.
		myFragment = this;
		today__add.setVisibility(View.GONE);
		today_layout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		titleTx.setVisibility(View.VISIBLE);
		shouw_title_line.setVisibility(View.GONE);
		take_search.setVisibility(View.GONE);
		today_image.setVisibility(View.GONE);
		today_image.setFocusable(false);
		take_search.setFocusable(false);
		take_search.setClickable(false);
		today__add.setFocusable(false);
		take_what.setVisibility(View.GONE);
		titleTx.setText("我的");
		mContentView = mInflater.inflate(R.layout.activity_settingpage, null);
		FinalActivity.initInjectedView(this, mContentView);
		contentLayout.addView(mContentView);
		String uphandpath = Environment.getExternalStorageDirectory()
				.getPath() + "/supermarket_photo/temp";
		File file = new File(uphandpath);
		pngFile = new File(file, "caijiantemp.png");
	}

	// Shows the "my" page guide only once: the "wode_sea" preference is set after the first time.
	private void search() {
		String wode_sea = sp.getString("wode_sea");
		if (wode_sea == null || wode_sea.equals("")) {
			MainActivity.showMyGuide();
			sp.putVal("wode_sea", "wode_sea");
		}
	}

	// Builds the context-dependent helpers: preferences, the WeChat API, the views, the photo
	// directory and the app version name.
	@Override
	void findView() {
		mContext = getActivity();
		sp = new SpUtil(mContext);
		// The WeChat API must be registered here before the share dialog calls isWXAppInstalled or
		// shares.
		api = WXAPIFactory.createWXAPI(getActivity(), APP_ID);
		api.registerApp(APP_ID);
		findViewById();
		int height = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		fileDir = SDCardFileUtils.getSDCardPath() + "supermarket_photo/photo";
		PackageManager pm = mContext.getPackageManager();// context为当前Activity上下文
		try {
			// The version name is sent with every getData request; it stays null if the lookup
			// fails.
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			ver = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		AppTools.getclick("13", mContext); // 统计
		PushAgent mPushAgent = PushAgent.getInstance(mContext);
		mPushAgent.onAppStart();
	}

	// Handles the choice in the photo popup; the popup is closed before either action starts.
	private OnClickListener itemsOnClicks = new OnClickListener() {

		public void onClick(View v) {
			pop.dismiss();
			switch (v.getId()) {
			// CreateImageFile prepares CameraPhoto's output file, which launchCameras passes as
			// EXTRA_OUTPUT.
			case R.id.btn_take_pic:
				CameraPhoto.CreateImageFile();
				launchCameras(CAMERA_WITH_DATA);
				break;
			// Gallery pick result arrives as request code 5 and goes on to dataXiang for cropping.
			case R.id.btn_pick_xiangce:
				Intent i = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, 5);
				break;
			default:
				break;
			}
		}
	};

	// Looks up the header widgets in mContentView and prepares the XListView with its footer, item
	// click and scroll listeners.
	public void findViewById() {
		inflater = LayoutInflater.from(mContext);
		// The footer holds the empty-state tips and buttons; injecting it binds no_login, no_task
		// and my_tips when they live there.
		views = inflater.inflate(R.layout.task_footer_view, null);
		FinalActivity.initInjectedView(this, views);
		gold_number = (CustomTextView) mContentView
				.findViewById(R.id.gold_number);
		friends_number = (CustomTextView) mContentView
				.findViewById(R.id.setting_friends_number);
		activity_number = (CustomTextView) mContentView
				.findViewById(R.id.setting_activity);
		setting_user = (CustomTextView) mContentView
				.findViewById(R.id.setting_user);
		setting_set = (ImageButton) mContentView.findViewById(R.id.setting_set);
		setting_notice = (ImageButton) mContentView
				.findViewById(R.id.setting_notice);
		gofriends = (RelativeLayout) mContentView.findViewById(R.id.addfriends);
		userPhoto = (RoundImageView) mContentView.findViewById(R.id.stting_photo);
		v_line = mContentView.findViewById(R.id.v_line);
		titleheight = (LinearLayout) mContentView.findViewById(R.id.titleheight);
		amountMoney = (RelativeLayout) mContentView.findViewById(R.id.seeting_my);
		layout_view = (RelativeLayout) mContentView.findViewById(R.id.layout_view);
		share_list.setXListViewListener(this);
		// Load-more stays off until a reply shows more than one page.
		share_list.setPullLoadEnable(false);
		share_list.addFooterView(views);
		share_list.setAdapter(null);
		share_list.setOnItemClickListener(taskItem);
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		setting_notice.setOnClickListener(this);
		setting_set.setOnClickListener(this);
		tv_time = (TextView) mContentView.findViewById(R.id.tv_time);
		// Resets the floating-heading tracking state before the scroll listener first runs.
		start = 0;
		arr = new ArrayList<Integer>();
		flag2 = false;
		// Keeps tv_time showing the heading of the group at the top of the list.
		share_list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Position 0 is the pull header, so the floating heading and its divider are
				// hidden while the list is at the very top.
				if(firstVisibleItem==0){
					tv_time.setVisibility(View.GONE);
					v_line.setVisibility(View.GONE);
				}else{
					tv_time.setVisibility(View.VISIBLE);
					v_line.setVisibility(View.VISIBLE);
				}
				// Only a change of the top row matters; repeated calls with the same position are
				// ignored.
				if (start != firstVisibleItem) {
					// Scrolling up: when the top entry is a heading and the stack holds at least
					// two headings, the previous one is shown and the stack is popped. Example:
					// headings at indices 0 and 4 give arr [0, 4]; moving back to position 4 shows
					// the heading at index 0 and leaves arr as [0].
					if (start > firstVisibleItem) {
						if (arr.size() > 1) {
							// plist is preferred because, after load-more, it holds every page
							// while shareList holds only the last one.
							if (plist != null && plist.size() > 0) {
								if(plist.get(firstVisibleItem) instanceof String){
									if(plist.get(arr.get(arr.size()-2)) instanceof String){
									tv_time.setText((String)plist.get(arr.get(arr.size()-2)));
									arr.remove(arr.size()-1);
									}
									if(arr.size()==0){
										tv_time.setText((String)plist.get(0));
									}
								}
							} else {
								if(shareList!=null&&shareList.size()>0){
									if(shareList.get(firstVisibleItem) instanceof String){
										if(shareList.get(arr.get(arr.size()-2)) instanceof String){
										tv_time.setText((String)shareList.get(arr.get(arr.size()-2)));
										arr.remove(arr.size()-1);
										}
										if(arr.size()==0){
											tv_time.setText((String)shareList.get(0));
										}
									}
								}
							}
						}
					} else {
						// Scrolling down: the entry at firstVisibleItem - 1 is the top row, since
						// the header takes position 0. If it is a heading, it is shown and its
						// index is pushed once.
						if (plist != null && plist.size() > 0&&firstVisibleItem>0) {
							if (plist.get(firstVisibleItem-1) instanceof String) {
								tv_time.setText((String) plist
										.get(firstVisibleItem-1));
								if (!arr.contains(firstVisibleItem-1)) {
									arr.add(firstVisibleItem-1);
								}
							}
						} else {
							if(shareList!=null&&shareList.size()>0&&firstVisibleItem>0){
								if (shareList.get(firstVisibleItem-1) instanceof String) {
									tv_time.setText((String) shareList
											.get(firstVisibleItem-1));
									if (!arr.contains(firstVisibleItem-1)) {
										arr.add(firstVisibleItem-1);
									}
								}
							}
						}
					}
					// Remembers this position so the next call can tell the scroll direction.
					start = firstVisibleItem;
				}
			}
		});

	}

	// Refreshes the header and the footer tips for the current login state and then reloads page 1
	// of the list.
	@Override
	public void onResume() {
		super.onResume();
		// A logged-in member gets the notice badges when the stored "notice" count is above 0, and
		// the footer tips are hidden.
		if (sp.getString("id_member") != null
				&& !sp.getString("id_member").equals("")) {
			// 登录状态观察
			if (sp.getString("notice") != null
					&& !sp.getString("notice").equals("")) {
				int number = Integer.parseInt(sp.getString("notice"));
				if (number > 0) {
					MainActivity.ticket_showImage.setVisibility(View.VISIBLE);
					showbage.setVisibility(View.VISIBLE);
				}
			} else {
				showbage.setVisibility(View.GONE);
			}
			task_footerviews.setVisibility(View.GONE);
			my_tips.setVisibility(View.GONE);
			no_login.setVisibility(View.GONE);
			no_task.setVisibility(View.GONE);
		} else {
			// Logging out clears the rows already shown, so another member's tasks do not stay
			// visible.
			onLoad();
			task_footerviews.setVisibility(View.VISIBLE);
			my_tips.setVisibility(View.VISIBLE);
			no_login.setVisibility(View.VISIBLE);
			my_tips.setText("亲，你还没有登录哦！");
			no_task.setVisibility(View.GONE);
			if(adapter!=null){
				if(adapter.list!=null){
					adapter.list.clear();
				}
				adapter.notifyDataSetChanged();
			}
			MainActivity.ticket_showImage.setVisibility(View.GONE);
			showbage.setVisibility(View.GONE);
		}
		myTops();
		// Every resume starts again from the first page.
		page = 1;
		// The "isyes" preference skips exactly one reload and is then cleared. Otherwise the first
		// load fetches quietly and later loads show the progress dialog.
		if (lodning == 1) {
			if (!(new SpUtil(mContext).getBool("isyes"))) {
				goThread();
			} else {
				new SpUtil(mContext).putVal("isyes", false);
			}
		} else {
			if (!(new SpUtil(mContext).getBool("isyes"))) {
				getData();
			} else {
				new SpUtil(mContext).putVal("isyes", false);
			}
		}
		MobclickAgent.onPageStart("myScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("myScreen");
	}

	// Posts to myTask/ with one form field, "json", holding the platform, the DES-encrypted member
	// id, the app version and the page. The reply goes to dataHandler case 1.
	public void getData() {
		String url = Constant.ConValue.PATH + "myTask/";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						// Cancels every other request tagged "task" that is still queued, so an
						// older page request does not land after this one.
						MyVolley.getRequestQueue().cancelAll("task");
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						onLoad();
						CustomProgressDialog.promiss();
						// Steps page back so the next load-more asks for the same page again.
						// Example: a failed page 3 leaves page at 2, and the next onLoadMore
						// requests 3.
						if (page > 1)
							page--;
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			// Volley calls this when it builds the body, so page is read at send time. If
			// encryption throws, no "json" entry is added and the map is sent empty.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					jsondata.put("platform", "android");
					jsondata.put("id_member",
							Des.encryptDES(sp.getString("id_member")));
					jsondata.put("version", ver);
					jsondata.put("page", page);
					params.put("json", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		postRequest.setTag("task");
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/** 关联数据 */
	private void set_listview_adapter(List<TaskInfoVO> list, JSONObject task,
			List<TaskInfoVO> tag) {
		// Registering this fragment lets the adapter call showshare and showpop back on it.
		adapter = new TaskContentAdapter(list, mContext, task, tag);

		adapter.registerListener(this);
		share_list.setAdapter(adapter);
	}

	// Notice and settings buttons; the notice screen requires login and otherwise opens the login
	// screen marked as first opening.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_notice:
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				// 已登录
				Intent noticeIntent = new Intent();
				noticeIntent.setClass(getActivity(), NoticeActivity.class);
				noticeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getActivity().startActivity(noticeIntent);
			} else {
				// 未登录
				Intent ins = new Intent();
				ins.putExtra("flag", "first"); // 标示为第一次打开
				ins.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(ins);
			}
			break;
		case R.id.setting_set:
			Intent ticketIntent = new Intent();
			ticketIntent.setClass(getActivity(), SettingActivity.class);
			getActivity().startActivity(ticketIntent);
			break;
		case R.id.setting_user:
			// 用户登录
			Intent ints = new Intent();
			ints.setClass(getActivity(), LoginActivity.class);
			getActivity().startActivity(ints);
			break;
		}
	}

	// Shows the loading dialog before the fetch; dataHandler's finally block or the error listener
	// closes it.
	private void goThread() {
		CustomProgressDialog.show(mContext, Constant.ConValue.LONDING, true,
				null);
		getData();
	};

	@Override
	void setListener() {

	}

	@Override
	void requestDate() {

	}

	public static void noop() {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	// Target of the afinal click binding for the footer buttons.
	public void click_button(View view) {
		switch (view.getId()) {
		case R.id.no_login:
			Intent ins = new Intent();
			ins.putExtra("flag", "first"); // 标示为第一次打开
			ins.setClass(getActivity(), LoginActivity.class);
			// Started on the activity with request 10, so that result goes to the activity's
			// onActivityResult rather than to this fragment's.
			getActivity().startActivityForResult(ins, 10);
			break;
		// A logged-in member is sent to the task tab; otherwise the login screen opens.
		case R.id.no_task:
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				// 已登录
				MainActivity.changeTabActivity();
			} else {
				// 未登录
				Intent ints = new Intent();
				ints.putExtra("flag", "first"); // 标示为第一次打开
				ints.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(ints);
			}
			break;
		}
	}

	// Ticket dialog: the close button only dismisses, and the other button opens UploadPicActivity
	// for the task.
	public void alertDialogs(String mess, final String id_task,
			String alert_title, final String is_show_ticket_title) {
		CuclearsDialogs.Builder builder = new CuclearsDialogs.Builder(mContext);
		builder.setTitle(alert_title);
		builder.setMessage(mess, "1");
		builder.setPositiveButton("关闭",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("查看原票",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent in = new Intent(getActivity(),
								UploadPicActivity.class);
						in.putExtra("id_task", id_task);
						// is_show_ticket_title is passed under the key "activ_type".
						in.putExtra("activ_type", is_show_ticket_title);
						startActivity(in);
						dialog.dismiss();
					}

				});
		builder.create().show();
	}

	// Adapter callback; opens the same camera or gallery popup as tapping the avatar.
	@Override
	public void showpop() {
		pop = new SelectCarmarsPopupWindow(getActivity(), itemsOnClicks);
		pop.showAtLocation(getActivity().findViewById(R.id.pop),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 启动手机相机
	 * 
	 * @param reource
	 */
	public void launchCameras(int reource) {
		// The full-size photo goes to CameraPhoto.pngFile, and return-data false keeps the bitmap
		// out of the result Intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(CameraPhoto.pngFile));
		intent.putExtra("return-data", false);
		startActivityForResult(intent, reource);
	}

	// 回调处理转载相机
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Chains the avatar steps: camera (1) leads to crop (2) and upload, and gallery (5) leads
		// to crop (3) and upload.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case CAMERA_WITH_DATA:
			if (resultCode == getActivity().RESULT_OK) {
				// 设置文件保存路径
				String photoo = System.currentTimeMillis() + "";
				// The EXIF rotation is read from temp.png before compressPhoto copies it to a
				// timestamp-named png, and the crop then works on that copy.
				int degree = CameraPhoto.readPictureDegree(CameraPhoto.uphandpath+"temp.png");
				CameraPhoto.compressPhoto(getActivity(), photoo + ".png",
						"temp.png");

				if (degree != 0) {
					Bitmap bm = BitmapFactory.decodeFile(CameraPhoto.uphandpath+photoo+".png");
					CameraPhoto.rotaingImageView(degree, bm) ;
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath+photoo+".png"));
					if (null != uri) {
						datas(uri);
					} else {
						Toast.makeText(getActivity(), "图片获取失败",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Uri uri = Uri.fromFile(new File(CameraPhoto.uphandpath+photoo+".png"));
					if (null != uri) {
						datas(uri);
					} else {
						Toast.makeText(mContext, "图片获取失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

			break;
		// The camera crop wrote to pngFile, so GetCameraBitmap compresses that file and uploads
		// it.
		case PHOTO_PICKED_WITH_DATA:
			if (resultCode == getActivity().RESULT_OK) {
				GetCameraBitmap();
			}
			break;
		// This branch checks for result data rather than the result code; the crop output path
		// becomes the camera path that setImage uploads.
		case TO_SELECT_PHOTO:
			if (data != null) {
				CameraManager.intance().setCameraPath(
						AppTools.getAbsolutePath(getActivity(),
								Uri.fromFile(pngFile)));
				setImage();
			}
			break;
		// Request code 5 is the gallery pick from itemsOnClicks; the chosen image is cropped next.
		case 5:
			if (data != null) {
				dataXiang(data.getData());
			
			}
		
			break;
		}
	}

	/**
	 * 获取图片地址
	 * */
	private void setImage() {
		// An empty SD path stops the upload with a toast. Otherwise the file path goes to the
		// handler, which starts the upload.
		if (AppTools.getSDPath().length() == 0) {
			Toast.makeText(mContext, "请检查sd卡是否可用!", Toast.LENGTH_SHORT).show();
		} else {
			String file = CameraManager.intance().getCameraPath();
			System.out.println(file);
			if (null != file) {
				path = file;
				if (null != path) {
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 上传服务器函数
	 * 
	 * @param url
	 *            上传地址
	 * @param param
	 *            参数
	 * @return 返回服务器数据
	 * @throws IOException
	 */

	private String upLoadByCommonPost(String url, Map<String, String> param)
			throws IOException {
		// Sends one multipart/form-data POST framed by the boundary "*****": an opening "--*****"
		// line, a part named "logo" with the file name image.jpg, the file bytes, and a closing
		// "--*****--". Any exception leaves the returned response as "".
		String fromPath = "";
		String response = "";
		if (!"".equals(path)) {
			String toPath = AppTools.getImageCompresPath() + "/"
					+ AppTools.getTime("yyyyMMddHHmmss") + ".jpg";
			fromPath = toPath;
			// Multipart lines must end in CRLF; the blank line written after the headers separates
			// them from the file bytes.
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			String charest = "UTF-8";
			String fileUrl = url;
			URL uUrl;
			HttpURLConnection con;
			DataOutputStream ds = null;
			try {
				uUrl = new URL(fileUrl);
				con = (HttpURLConnection) uUrl.openConnection();
				System.setProperty("sun.net.client.defaultConnectTimeout",
						"10000");
				System.setProperty("sun.net.client.defaultReadTimeout", "10000");
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", charest);
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				ds = new DataOutputStream(con.getOutputStream());
				String newName = "image.jpg";
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"logo\";"
						+ "filename=\"" + newName + "\"" + end);
				ds.writeBytes(end);
				// The file is copied in 1024-byte chunks until read returns -1.
				FileInputStream fStream = new FileInputStream(fromPath);
				/* 设置每次写入1024bytes */
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				/* 从文件读取数据至缓冲区 */
				while ((length = fStream.read(buffer)) != -1) {
					/* 将资料写入DataOutputStream中 */
					ds.write(buffer, 0, length);
				}
				ds.writeBytes(end);
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
				fStream.close();
				ds.flush();

				// Each byte of the reply is appended as one char.
				InputStream is = con.getInputStream();
				int ch;
				StringBuffer b = new StringBuffer();
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}
				response = b.toString();
				ds.close();
			} catch (Exception e) {
			}
		}
		return response;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("unused")
	private void toUploadFile() {

		// The dialog counts in kilobytes because the handler divides the byte sizes by 1024.
		progressDialog.setMessage("正在上传文件...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		progressDialog.show();

		String fileKey = "pic";
		// UploadUtil is a shared instance; setting this fragment as listener routes the size,
		// progress and done events through the callbacks below.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		String url = Constant.ConValue.PATH + "uploadHead";
		JSONObject jsondata = new JSONObject();
		try {
			// json请求数据添加密文id
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				jsondata.put("id_member",
						Des.encryptDES(sp.getString("id_member")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", jsondata.toString());
		String saveUrl = AppTools.getImageCompresPath() + "/"
				+ AppTools.getTime("yyyyMMddHHmmss") + ".jpg";

		// Posts the file under the key "pic" to uploadHead, with the encrypted member id in the
		// "json" field when a member is logged in.
		if (!"".equals(path)) {
			uploadUtil.uploadFile(path, fileKey, url, params);
		}
	}

	// The upload callbacks only post messages, so all work on the dialog and views happens in the
	// handler.
	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	// The file size arrives in bytes. Example: 300000 bytes becomes a dialog maximum of 292 after
	// integer division by 1024.
	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	// The dialog is dismissed here and the reply is parsed in the handler.
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);

	}

	// Handles the upload states; TO_UPLOAD_FILE starts the upload from the path already stored in
	// path.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_INIT_PROCESS:
				progressDialog.setMax(msg.arg1 / 1024);
				break;
			case UPLOAD_IN_PROCESS:
				progressDialog.setProgress(msg.arg1 / 1024);
				break;
			case UPLOAD_FILE_DONE:
				// Only UploadUtil's success code is parsed. Any other code shows the network
				// failure toast.
				if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
					String response = (String) msg.obj;
					if (response != null) {
						try {
							JSONObject jsonRes = new JSONObject(response);
							if (jsonRes.get("error").equals("0")) {
								shows("上传成功");
								JSONObject userobj = jsonRes
										.getJSONObject("memberlist");

								// The new head URL is saved so that myTops shows it on the next
								// resume too; an empty value falls back to the default avatar.
								sp.putVal("head", userobj.getString("head"));
								sp.commit();
								if (userobj.getString("head") != null
										&& !userobj.getString("head")
												.equals("")) {
									String photo = userobj.getString("head");
									MyImageLoader.instance().listLoaderImage(
											photo, userPhoto, 0);
								} else {
									Bitmap bitmap = BitmapFactory
											.decodeResource(FileIO.getContext()
													.getResources(),
													R.drawable.wode_touxiang);
									userPhoto.setImageBitmap(bitmap);
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								String description = jsonRes
										.getString("description");

								shows(description);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					String status = "上传失败，请检查网络或稍后再试！";
					Toast.makeText(mContext, status, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	// Compresses the cropped camera image into yasuotemp.png and uploads it only when a network is
	// available.
	private void GetCameraBitmap() {
		CameraPhoto.compressPhoto(getActivity(), "yasuotemp.png",
				"caijiantemp.png");
		path = CameraPhoto.uphandpath + "yasuotemp.png";
		if (AppTools.isConnect(mContext)) {
			if (null != path) {
				handler.sendEmptyMessage(TO_UPLOAD_FILE);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(mContext, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();
		}
	}

	// Adapter callback for a task's share action.
	@Override
	public void showshare(String rate, String name, String id_task,
			String rebate_alert) {
		if (rate != null) {
			rates = rate;
		}
		// Setting "fan" to "1" allows dataHandler to jump to the first status-"4" task on the next
		// first-page load that still has flag "1".
		sp.putVal("fan", "1");
		sp.putVal("my", "1");
		if (name != null) {
			sp.putVal("u_name", name);
		}
		sp.commit();
		// The rebate alert becomes the message of the share dialog built in dataHandler case 3.
		rebate = rebate_alert;

		getShare(id_task);
	}

	// Posts the task id, inside "param", together with the encrypted member id and a fixed tag;
	// the reply goes to dataHandler case 3.
	public void getShare(final String id_task) {
		String url = Constant.ConValue.PATH + "/shareMarket";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 3;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(mContext, "请求失败请检查网络是否完好!", Toast.LENGTH_SHORT).show();
					}
				}) {
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					JSONObject jsona = new JSONObject();
					// A null task id sends an empty "param" object.
					if (id_task != null) {
						jsona.put("id", id_task);
					}
					if (sp.getString("id_member") != null
							&& !sp.getString("id_member").equals("")) {
						jsondata.put("id_member",
								Des.encryptDES(sp.getString("id_member")));
					}
					jsondata.put("param", jsona);
					jsondata.put("tag", "5");
					jsondata.put("platform", "android");
					System.out.println(jsondata.toString());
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

	// Opens FavorActivity when the balance row is tapped by a logged-in member, and the login
	// screen otherwise.
	private OnClickListener goAction = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				Intent frIntent = new Intent();
				frIntent.setClass(getActivity(), FavorActivity.class);
				getActivity().startActivity(frIntent);
			} else {
				// 未登录
				Intent ins = new Intent();
				ins.putExtra("flag", "first"); // 标示为第一次打开
				ins.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(ins);
			}
		}
	};
	// Opens MoneyActivity with the gold count from the last list reply; before any reply, that
	// extra is null.
	private OnClickListener gogame = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				Intent ins = new Intent();
				ins.putExtra("gold", goldcount);
				ins.setClass(getActivity(), MoneyActivity.class);
				getActivity().startActivity(ins);
			} else {
				// 未登录
				Intent ins = new Intent();
				ins.putExtra("flag", "first"); // 标示为第一次打开
				ins.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(ins);
			}
		}
	};
	// Tapping the avatar opens the camera or gallery popup for a logged-in member and the login
	// screen otherwise.
	private OnClickListener upload = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (sp.getString("id_member") != null
					&& !sp.getString("id_member").equals("")) {
				// 已登录
				pop = new SelectCarmarsPopupWindow(getActivity(), itemsOnClicks);
				pop.showAtLocation(getActivity().findViewById(R.id.pop),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				// 未登录
				Intent ins = new Intent();
				ins.putExtra("flag", "first"); // 标示为第一次打开
				ins.setClass(getActivity(), LoginActivity.class);
				getActivity().startActivity(ins);
			}

		}
	};

	/**
	 * 获取我的中的自己信息
	 */

	public void myTops() {
		// 如果有用户的在展示
		if (sp.getString("id_member") != null
				&& !sp.getString("id_member").equals("")) {
			// The avatar comes from the saved "head" URL, or from the default drawable when none
			// is stored.
			String photo_uri = sp.getString("head");
			if (sp.getString("head") != null && !sp.getString("head").equals("")) {
				photo_uri = sp.getString("head");
				MyImageLoader.instance().listLoaderImage(photo_uri, userPhoto,
						0);
			} else {
				Bitmap bitmaps = BitmapFactory.decodeResource(
						FileIO.getContext().getResources(),
						R.drawable.wode_touxiang);
				userPhoto.setImageBitmap(bitmaps);
			}
			// The first number counts the rows stored in the local database, not a value from the
			// server.
			DBManager manager = DBManager.getDBManager(mContext);
			List<TakePhotoInfoVO> counts = manager.findBrandAll();
			gold_number.setText(String.valueOf(counts.size()));
		} else {
			Bitmap bitmaps = BitmapFactory.decodeResource(FileIO.getContext()
					.getResources(), R.drawable.wode_touxiang);
			userPhoto.setImageBitmap(bitmaps);
			setting_user.setText(" ");
			gold_number.setText("0");
			friends_number.setText("0");
			activity_number.setText("");
			activity_number.setVisibility(View.GONE);
		}
		// The header listeners are attached again on each call; setOnClickListener replaces any
		// earlier listener.
		gofriends.setOnClickListener(gogame);
		userPhoto.setOnClickListener(upload);
		amountMoney.setOnClickListener(goAction);
	}

	// Offline, only a toast is shown. Online, the heading stack and the first-load jump are reset,
	// page 1 is requested, and the visible rows are cleared first.
	@Override
	public void onRefresh() {
		if (!Utils.haveInternet(mContext)) {
			ToastUtil.show(mContext, "无法连接到网络，请稍后再试");
		} else {
			arr.clear();
			// Marking flag "2" keeps the first-load jump to a status-"4" task from running again
			// on refresh.
			flag = "2";
			page = 1;
			if (shareList != null) {
				shareList.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			getData();
		}
	}

	// The page is advanced only when a network is available; offline, the load-more indicator is
	// stopped instead.
	@Override
	public void onLoadMore() {
		flag = "2";
		if (!Utils.haveInternet(mContext)) {
			ToastUtil.show(mContext, "无法连接到网络，请稍后再试");
			onLoad();
		} else {
			++page;
			getData();
		}
	}

	/** 结束下拉刷新和加载更多 */
	private void onLoad() {
		// Besides stopping both indicators, the refresh-time label is updated with the current
		// local time.
		share_list.stopRefresh();
		share_list.stopLoadMore();
		share_list.setRefreshTime(new Date().toLocaleString());
	}

	// Single-button dialog used for upload results.
	public void shows(String mess) {

		CustomclearsDialogs.Builder builder = new CustomclearsDialogs.Builder(
				getActivity());
		builder.setMessage(mess, "1");
		builder.setPositiveButton("我知道了",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	// Crops the camera photo, result request code 2; the output goes to pngFile when it has been
	// set.
	public void datas(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		// Output size requested from the crop activity: 720 by 420 pixels.
		intent.putExtra("outputX", 720); // 输出图片大小
		intent.putExtra("outputY", 420);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		if(pngFile!=null){
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pngFile));
		}
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}
	// Crops a gallery image into a 320 by 320 image in pngFile; the result returns as
	// TO_SELECT_PHOTO.
	public void dataXiang(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320); // 输出图片大小
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pngFile));
		intent.putExtra("return-data", false);
		startActivityForResult(intent, TO_SELECT_PHOTO);
	}

}
