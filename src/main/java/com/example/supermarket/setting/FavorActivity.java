/*
 * Lists the favourite items kept in the local database and shows the total rebate for them. Views
 * are injected by annotation and wired to onClick by name. getBrandData reloads the list from
 * DBManager, switches the empty state and totals the rebate. It runs at start, after the clear-all
 * dialog deletes every row, and whenever the adapter calls getRefsh. The photo button opens the
 * camera screen for a member with a stored id_member, and otherwise opens the login screen.
 */
package com.example.supermarket.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.db.DBManager;
import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.adapter.FavorTakePhotoAdapter;
import com.example.supermarket.search.CameraTitleActivity;
import com.example.supermarket.util.AppTools;
import com.example.view.CustomAlertDialog;
import com.example.view.CustomTextView;
import com.example.vo.TakePhotoInfoVO;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FavorActivity extends Activity implements FavorTakePhotoAdapter.FavorSaleListener{
	FavorTakePhotoAdapter fadapter;
	List<TakePhotoInfoVO> list;
	@ViewInject(id=R.id.takephoto_listview)
	ListView listview;
	Context mContext;
	@ViewInject(id=R.id.shows)
	CustomTextView shows;
	@ViewInject(id=R.id.re_bate)
	CustomTextView rebate;
	@ViewInject(id=R.id.retbtn,click="onClick")
	ImageButton back;
	@ViewInject(id=R.id.clear,click="onClick")
	Button clear;
	@ViewInject(id=R.id.favor_tip)
	LinearLayout fav_tip;
	@ViewInject(id=R.id.take_ticket,click="onClick")
	ImageButton take_tickets;
	private ProgressDialog progressDialog;
	boolean flag = true;
	SpUtil sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_prod);
		mContext = this;
		// Must follow setContentView, because the annotated fields are looked up in the inflated
		// layout and their click attributes are bound to onClick here.
		FinalActivity.initInjectedView(this);
		sp=new SpUtil(mContext);
		AppTools.getclick("6", mContext);
		// one-pixel divider line as list header
		AbsListView.LayoutParams params =new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,1);
		View view=new View(mContext);
		view.setBackgroundResource(R.color.color_d1);
		view.setLayoutParams(params);
		// Added before getBrandData sets the adapter. The header takes list position 0, so list
		// positions are one ahead of adapter indices.
		listview.addHeaderView(view);
		init();//Initialization control
		
	}
	
	public void init() {
		getBrandData();
	}
	
	

	public void getBrandData() {// Access to local data
		DBManager manager = DBManager.getDBManager(mContext);
		list = manager.findBrandAll();
		// The first call creates the adapter and registers this activity for getRefsh. Later calls
		// swap in the new list and notify it, keeping that single registration.
		if (fadapter == null) {
			fadapter = new FavorTakePhotoAdapter(mContext, list);
			listview.setAdapter(fadapter);
			fadapter.registerListener(this);
		} else {
			fadapter.list = list;
			fadapter.notifyDataSetChanged();
		}
		if(fadapter.list.size()>0){
			clear.setVisibility(View.VISIBLE);
			shows.setVisibility(View.GONE);
			// Only rows with rebate type "2" and a non-null amount count. For example, amounts
			// "1.5" and "2" of type "2" plus "3" of type "1" give 3.5, shown as "¥3.5". A
			// non-numeric amount makes parseFloat throw.
			float count=0.0f;
			for(TakePhotoInfoVO bvo:list){
				if(bvo.getRebate_type()!=null){
					System.out.println(bvo.getRebate_type());
					if(bvo.getRebate_type().equals("2")&&bvo.getAmount()!=null){
						count=count+Float.parseFloat(bvo.getAmount());
					}
				}
			}
			// A zero total, including the case where no row has type "2", shows "-".
			if(count>0.0){
				rebate.setText("¥"+String.valueOf(count));
			}else{
				rebate.setText("-");
				System.out.println(String.valueOf(count)+"--------;;;;;;;;;;;;;;");
			}
			
		}else {
			clear.setVisibility(View.GONE);
			shows.setVisibility(View.VISIBLE);
			fav_tip.setVisibility(View.GONE);
			rebate.setText("-");
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session and page tracking, paired with onResume under the same page name.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("favorScreen");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("favorScreen");
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retbtn:
			finish();
			break;
		case R.id.take_ticket:
			//Login state or not
			if(sp.getString("id_member")!=null&&!sp.getString("id_member").equals("")){
				Intent intent=new Intent();
				intent.setClass(this, CameraTitleActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("takephoto", "2");
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Intent ins=new Intent();
				ins.putExtra("flag", "first");
				ins.setClass(this, LoginActivity.class);
				startActivity(ins);
			}
			break;
		case R.id.clear:
			// list holds the result of the last load, so this check reflects the database as of
			// the last refresh.
			if(list.size()>0){
				if (this == null || this.isFinishing()) {
					return;
				}
				exite();
			}else{
				Toast.makeText(mContext, "您还没有收藏商品!", Toast.LENGTH_SHORT).show();
			}	
			break;

		default:
			break;
		}
	}
	
	@Override
	public void getRefsh() {
		getBrandData();
	}
	public void exite() {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("您确定要清空收藏商品吗？");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes every stored favourite, then reloads so that the empty message
						// and the "-" total show.
						dialog.dismiss();
						DBManager manager = DBManager.getDBManager(mContext);
						manager.deleteAll();
						getBrandData();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.dimAmount = 0.6f;
		this.getWindow().setAttributes(lp);
		builder.create().show();
	}

}
