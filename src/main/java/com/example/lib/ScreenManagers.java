/*
 * A process-wide singleton collects the activities of one flow, so that exit can finish them all
 * together and then forget them.
 */
package com.example.lib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录一组流程中打开的Activity，exit()时一起关闭
 */
public class ScreenManagers {
	private static ScreenManagers instance;
	/**
	 * Holds strong references until exit clears the list.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized ScreenManagers getScreenManager() {
		if (instance == null) {
			instance = new ScreenManagers();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭记录的所有Activity(已经关闭的跳过)，然后清空 */
	public void exit() {
		for (Activity activity : activityList) {
			// Activities already finishing are skipped, so finish is not called on them again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
