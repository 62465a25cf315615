/*
 * Stores the Activity passed to the constructor and has no other members.
 */
package com.example.view;

import android.app.Activity;

/**
 * 自定义相机
 */
public class CameraFunc {
	private Activity mActivity;

	public CameraFunc(Activity activity) {
		mActivity = activity;
	}
}
