/*
 * Confirms a finished withdrawal using the extras sent by TakeBrankMoneyActivity: the bank name
 * with the card's last four digits, the amount prefixed with ¥, and the expected arrival time. It
 * registers with the shared ScreenManagers. Both buttons call sc.exit(), and the back button also
 * finishes this activity.
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.view.CustomButtonTextView;
import com.example.view.CustomTextView;
import com.umeng.analytics.MobclickAgent;

public class TakeBrankSucressActivity extends Activity implements
		View.OnClickListener {
	private ImageButton back;
	private CustomButtonTextView goTake;
	String amount, bank_cardno, bank_name;
	Context context;
	ScreenManagers sc;
	private CustomTextView brank_name, amount_time, brank_money;
	SpUtil sp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_takebranksucress);
		back = (ImageButton) findViewById(R.id.retbtn);
		brank_name = (CustomTextView) findViewById(R.id.take_brankname);
		brank_money = (CustomTextView) findViewById(R.id.take_money);
		amount_time = (CustomTextView) findViewById(R.id.money);
		goTake = (CustomButtonTextView) findViewById(R.id.givebankmoney);
		sp = new SpUtil(context);
		// getString runs after the views are found, because it writes into brank_name and
		// brank_money.
		getString();
		goTake.setOnClickListener(this);
		back.setOnClickListener(this);
		sc = ScreenManagers.getScreenManager();
		sc.addActivity(this);
		
		//预计到账时间
		String amount_times = getIntent().getStringExtra(
				"amount_time");
		// The arrival line is filled in only when amount_time was passed.
		if (amount_times != null) {
			amount_time.setText("预计" + amount_times+ "前到账");
		}
	}

	/**
	 * 页面统计
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("sucessScreen");
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("sucessScreen");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			sc.exit();
			finish();
			break;
		case R.id.givebankmoney:
			sc.exit();
			break;
		default:
			break;
		}
	}
	/**
	 * The keys match the putExtra calls in TakeBrankMoneyActivity. The suffix is guarded by
	 * bank_name alone and takes the last four characters of bank_cardno, so "12345678" gives
	 * "5678". The amount line is set only when "show" is present.
	 */
	public void getString() {
		amount = getIntent().getStringExtra("show");
		bank_cardno = getIntent().getStringExtra("bank_cardno");
		bank_name = getIntent().getStringExtra("bank_name");
		String card;
		if (bank_name != null) {
			card = bank_cardno.substring(bank_cardno.length() - 4);
			brank_name.setText(bank_name + "  "+"尾号"+card);
		}
		if(amount!=null){
			brank_money.setText("¥"+amount);
		}
	}
}
