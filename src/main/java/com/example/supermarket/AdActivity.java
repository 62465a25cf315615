/*
 * Splash screen that shows the image referenced by the "ad_json" preference, then opens
 * MainActivity after five seconds. A background thread sleeps 5000 ms and posts to handler. goMain
 * lets the user skip early.
 */
package com.example.supermarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.example.lib.SpUtil;
import com.example.supermarket.util.MyImageLoader;

/**
 * 启动界面
 */
public class AdActivity extends Activity{

	private ImageView ad;
	private Integer height;
	SpUtil sp;
	private Integer width;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		ad = (ImageView)findViewById(R.id.load_ad);
		context = AdActivity.this;
		sp = new SpUtil(context);
		String ad_img = sp.getString("ad_json");
		MyImageLoader.instance().listLoaderImage(ad_img, ad, 0);
		new Thread(new Runnable() { 
            @Override
            public void run() {  
                try {
                    Thread.sleep(5*1000);
                    Message message=handler.obtainMessage();
                    message.sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();                            
                }  
            }  
        }).start();  
	}
	Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Stops a second MainActivity launch when goMain or Back has already finished this
			// screen.
			if (isFinishing()) // 已跳过或返回
				return;
			Intent intent = new Intent(AdActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	};
	public void goMain(View view){
		Intent intent = new Intent(AdActivity.this, MainActivity.class);
		startActivity(intent);
		// Clears queued messages. A message sent later by the still-sleeping thread is dropped by
		// the isFinishing check.
		handler.removeCallbacksAndMessages(null);
		finish();
	}
}
