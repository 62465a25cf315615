/*
 * First step of password recovery: takes a phone number, saves it under "userPhone" in SpUtil, and
 * opens ForgetCodeActivity with it as the "phone" extra.
 */
package com.example.supermarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.util.Diaglshow;
import com.example.view.ClearEditText;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomTextView;

public class ForgetPassActivity extends Activity implements View.OnClickListener{

	private ClearEditText userName;
	private String phoneString;
	Context context;
	private Context mContext;
	private CustomTextView textView1;
	private CustomButtonTextView regist;
	private ImageButton back;
	private SpUtil sp;
	public static ForgetPassActivity insttance=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		context=this;
		sp = new SpUtil(context);
		insttance=this;
		ScreenManagers.getScreenManager().addActivity(this);
		init();
	}

	public void init()
	{
		
		back=(ImageButton) findViewById(R.id.retbtn);
		back.setOnClickListener(this);
		textView1=(CustomTextView) findViewById(R.id.textView1);
		textView1.setText("忘记密码");
		userName=(ClearEditText) findViewById(R.id.regist_phone);
		regist=(CustomButtonTextView) findViewById(R.id.goregist);
		regist.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			// Back opens LoginActivity rather than only finishing, then closes this screen.
			Intent in=new Intent(ForgetPassActivity.this,LoginActivity.class);
			startActivityForResult(in, 0);
			finish();
			break;
		case R.id.goregist:
			if(judgeNull()){
				Intent ins=new Intent(ForgetPassActivity.this,ForgetCodeActivity.class);

				ins.putExtra("phone", phoneString);
				// CLEAR_TOP closes any activities above an existing ForgetCodeActivity in the
				// task, including this one.
				ins.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ins);
			} 
			break;
		default:
			break;
		}
	}

	/**
	 * Only an empty or all-space number is rejected; the trimmed value is saved and committed
	 * before the next screen starts.
	 */
	private boolean judgeNull(){
		boolean has=true;

		if(userName.getText().toString().trim().equals("")){
			Diaglshow.showDiagl(context, "手机号为空");
			has=false;
		} else{

			phoneString = userName.getText().toString().trim();
			sp.putVal("userPhone", phoneString);
			sp.commit();
			
		}
		return has;
	}

}
