package com.example.supermarket;

import android.app.Activity;
import android.os.Bundle;

/**
 * 更换手机号(由我的信息页打开，extra "phone"为当前号码)。验证成功后PhoneCodeActivity通过instance关闭它
 */
public class UpdatePhoneActivity extends Activity {
	public static UpdatePhoneActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
}
