/*
 * Wraps one private preferences file with a single editor created up front. Each putVal applies at
 * once in memory and schedules the disk write, while commit writes synchronously.
 */
package com.example.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户信息和页面之间传递的值；putVal立即生效，commit同步写入
 */
public class SpUtil {
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;

	public SpUtil(Context context) {
		sp = context.getSharedPreferences("supermarket_sp", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/** 没有保存过的key返回null */
	public String getString(String key) {
		return sp.getString(key, null);
	}

	public boolean getBool(String key) {
		// A missing key reads as false.
		return sp.getBoolean(key, false);
	}

	/** value为null时删除这个key */
	public void putVal(String key, String value) {
		editor.putString(key, value);
		// apply returns before the disk write, so readers through sp see the new value
		// immediately.
		editor.apply();
	}

	public void putVal(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.apply();
	}

	public void commit() {
		editor.commit();
	}
}
