/*
 * A popup of five share targets that hands the tapped platform to the UMSocialService controller
 * and closes itself right away. When the share callback reports code 200, it posts a shareSuccess
 * record through the shared Volley queue. The record is one JSON string in the form field json,
 * holding the activity id, an optional share type and the encrypted member id. Any other code
 * shows a toast with that code.
 */
package com.example.supermarket.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.lib.Constant;
import com.example.supermarket.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享面板：微信、朋友圈、QQ、QQ空间、新浪微博；分享成功后上报shareSuccess
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {
	private Activity mActivity;
	private UMSocialService mController;
	private String id_member;
	private String share_type;
	private String id_active;

	public CustomShareBoard(Activity activity, UMSocialService controller, String id_member, String share_type,
			String id_active) {
		super(activity);
		mActivity = activity;
		mController = controller;
		this.id_member = id_member;
		this.share_type = share_type;
		this.id_active = id_active;
		// Inflated with a null parent, so the root's size comes from setWidth and setHeight below.
		View rootView = LayoutInflater.from(activity).inflate(R.layout.custom_board, null);
		rootView.findViewById(R.id.wechat).setOnClickListener(this);
		rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);
		rootView.findViewById(R.id.qq).setOnClickListener(this);
		rootView.findViewById(R.id.qzone).setOnClickListener(this);
		rootView.findViewById(R.id.sina).setOnClickListener(this);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events and outside touches while it is shown.
		setFocusable(true);
		// 有背景才能点外面关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored.
		switch (v.getId()) {
		case R.id.wechat:
			performShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.wechat_circle:
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.qq:
			performShare(SHARE_MEDIA.QQ);
			break;
		case R.id.qzone:
			performShare(SHARE_MEDIA.QZONE);
			break;
		case R.id.sina:
			performShare(SHARE_MEDIA.SINA);
			break;
		}
	}

	private void performShare(SHARE_MEDIA platform) {
		// dismiss is called as soon as postShare returns, so the listener may fire after the popup
		// is gone; its callbacks only use mActivity, not the popup's views.
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
			public void onStart() {
			}

			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					shareSuccess();
				} else {
					Toast.makeText(mActivity, "分享失败 [" + eCode + "]", Toast.LENGTH_SHORT).show();
				}
			}
		});
		dismiss();
	}

	/** 分享成功后上报分享记录 */
	private void shareSuccess() {
		String url = Constant.ConValue.PATH + "shareSuccess";
		// Only a successful response shows the success toast; the error listener does nothing.
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			// Volley calls getParams when it builds the body, so the fields are read at send time.
			// Empty share_type and id_member are left out, while id_active is always sent, as ""
			// when null.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("id_active", id_active != null ? id_active : "");
					if (share_type != null && !share_type.equals("")) {
						jsondata.put("share_type", share_type);
					}
					if (id_member != null && !id_member.equals("")) {
						jsondata.put("id_member", Des.encryptDES(id_member));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("json", jsondata.toString());
				return params;
			}
		};
		// The three Constant.ConValue values fill DefaultRetryPolicy's initial timeout, max
		// retries and backoff multiplier, in that order.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.ConValue.TIME_OUT, Constant.ConValue.ORDER,
				Constant.ConValue.ORDER_TIME));
		// MyVolley.init must have run first, or getRequestQueue has no queue to return.
		MyVolley.getRequestQueue().add(postRequest);
	}
}
