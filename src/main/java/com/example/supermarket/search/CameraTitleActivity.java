/*
 * Shows a hint image before the photo step and lets the user go on to the camera screen or leave.
 * onCreate registers the screen with ScreenManagers, stores the "camera" preference as "1" and
 * hides the back button when the "ismiss" extra is true. The take button forwards this screen's
 * extras to BrandTakeCameraActivity and closes this screen; the back button only closes it.
 */
package com.example.supermarket.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.example.lib.ScreenManagers;
import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.view.CustomTextView;

public class CameraTitleActivity extends Activity implements View.OnClickListener {
	private ImageView ca_image;
	private CustomTextView title;
	private ImageButton take_tiket, retbtn;
	Bundle bundle;
	private Context mContext;
	SpUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera_title);
		mContext = this;
		ScreenManagers.getScreenManager().addActivity(this);
		sp = new SpUtil(mContext);
		// Kept in a field because onClick forwards this same extras bundle to the camera screen.
		bundle = getIntent().getExtras();
		sp.putVal("camera", "1");
		retbtn = (ImageButton) findViewById(R.id.retbtn);
		// The extra defaults to false, so a caller that leaves out "ismiss" gets a visible back
		// button.
		boolean ismiss = getIntent().getBooleanExtra("ismiss", false);
		if (ismiss) {
			retbtn.setVisibility(View.GONE);
		} else {
			retbtn.setVisibility(View.VISIBLE);
		}

		title = (CustomTextView) findViewById(R.id.titles);
		sp.commit();
		if (bundle.getString("takephoto") != null) {
			if (bundle.getString("takephoto").equals("2")) {
				title.setVisibility(View.VISIBLE);
			} else {
				title.setVisibility(View.VISIBLE);
			}
		}
		take_tiket = (ImageButton) findViewById(R.id.take_ticket);
		ca_image = (ImageView) findViewById(R.id.ca_iamge);
		take_tiket.setOnClickListener(this);
		retbtn.setOnClickListener(this);
		ca_image.setBackgroundResource(R.drawable.hint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_ticket:
			Intent in = new Intent(CameraTitleActivity.this,
					BrandTakeCameraActivity.class);
			// The camera screen receives every extra this screen got, including "takephoto".
			in.putExtras(bundle);
			startActivity(in);
			// Finishing takes this hint screen off the back stack, so leaving the camera screen
			// does not come back here.
			finish();
			break;

		case R.id.retbtn:
			finish();
			break;

		default:
			break;
		}
	}

}
