/*
 * Receives broadcasts through Android's BroadcastReceiver callback and returns at once, taking no
 * action on the delivered intent.
 */
package com.example.supermarket.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.lib.SpUtil;

public class JpushReceiver extends BroadcastReceiver {
	private Context context;
	private SpUtil cookie;
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
