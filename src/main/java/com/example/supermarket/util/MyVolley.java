/*
 * Keeps one static RequestQueue. init must be called with a Context before getRequestQueue, which
 * returns null until then; a second init replaces the queue.
 */
package com.example.supermarket.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 整个程序共用的Volley请求队列
 */
public class MyVolley {
	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
