/*
 * Adapts a mixed list to a ListView in which String entries become header rows and the other
 * entries, cast to TaskInfoVO, become task rows, using two view types. getItemViewType picks the
 * type, and getView inflates the matching layout once, caches its views in a holder stored as the
 * view's tag, and rebinds them on every call. Each task row's rebate button is tagged with its
 * position, and the shared rate listener reads that tag back to find the item, saves its id
 * through SpUtil and forwards its details to the registered Listener. Login-gated click handlers
 * either open an activity or call the Listener, and send users without a stored "id_member" to
 * LoginActivity.
 */
package com.example.supermarket.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.lib.SpUtil;
import com.example.supermarket.LoginActivity;
import com.example.supermarket.R;
import com.example.supermarket.fragement.MyFragment;
import com.example.supermarket.setting.FavorActivity;
import com.example.supermarket.setting.MoneyActivity;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.MyImageLoader;
import com.example.supermarket.util.RoundImageView;
import com.example.view.CustomTextView;
import com.example.view.SelectCarmarsPopupWindow;
import com.example.vo.TaskInfoVO;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor") public class TaskContentAdapter extends BaseAdapter {
	private LayoutInflater flater;
	
	/**
	 * Entries may be Strings (headers) or TaskInfoVO objects (tasks); when it is null, getCount
	 * reports one row.
	 */
	public  List  list=null;
	Context context;
	SelectCarmarsPopupWindow pop;
	SpUtil sp;
	public JSONObject task;
	List<TaskInfoVO>tag;
	String goldcount;
	public int height;
	/**
	 * This constructor leaves list null, so the adapter reports a single row whose type is TYPE_2.
	 */
	public TaskContentAdapter(Context context) {
		this.context = context;
		sp = new SpUtil(context);
		flater = LayoutInflater.from(context);		
	}
	
public TaskContentAdapter( List list, Context context,JSONObject task,List<TaskInfoVO>tag) {
		super();
		this.list = list;
		this.context = context;
		sp = new SpUtil(context);
		this.task=task;
		this.tag=tag;
		flater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list != null ? list.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * These values must stay 0 and 1, because getViewTypeCount returns 2 and a ListView expects
	 * each view type to lie in the range 0 to count minus 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A null or empty list falls through to TYPE_2; for example, a String header yields TYPE_1
		// and a TaskInfoVO yields TYPE_2.
		if (list != null && list.size() > 0) {
			if (list.get(position) instanceof String) {
				return TYPE_1;
			}
		}
		return TYPE_2;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TabViewHolder tabholder=null;
		ViewHodler1 viewHolders=null;
		int type = getItemViewType(position);
		// A ListView only recycles a view into a position of the same type, so the holder cast
		// from the tag below matches the layout inflated here.
		if (convertView == null) {
			if (type == TYPE_1) {
				tabholder=new TabViewHolder();
				convertView = flater.inflate(R.layout.task_time_view, null);
				tabholder.setting_time=(CustomTextView) convertView
						.findViewById(R.id.task_time);
				tabholder.line=convertView.findViewById(R.id.lines);
				tabholder.b=(RelativeLayout) convertView.findViewById(R.id.b);
				convertView.setTag(tabholder);
			}else{
				viewHolders = new ViewHodler1();
				convertView = flater.inflate(R.layout.task_item, null);	
				viewHolders.task_name=(CustomTextView) convertView.findViewById(R.id.task_name);
				viewHolders.task_take=(CustomTextView) convertView.findViewById(R.id.task_take);
				viewHolders.finshcount=(CustomTextView) convertView.findViewById(R.id.finshcount);
				viewHolders.noticecount=(CustomTextView) convertView.findViewById(R.id.wannotice);
				viewHolders.wanccount=(CustomTextView) convertView.findViewById(R.id.wancount);
				viewHolders.iv_corn=(ImageView) convertView.findViewById(R.id.iv_corn);
				viewHolders.iv_corn_yuan=(ImageView) convertView.findViewById(R.id.iv_corn_yuan);
				viewHolders.yuan_image=(LinearLayout) convertView.findViewById(R.id.yuan_image);
				viewHolders.rate_ruturn=(LinearLayout) convertView.findViewById(R.id.fanli);
				viewHolders.tiket=(LinearLayout) convertView.findViewById(R.id.titck);
				// The listener is attached once at inflation; the row it acts on comes from the
				// position tag that each bind writes.
				viewHolders.rate_ruturn.setOnClickListener(rate);
				viewHolders.imageshu=convertView.findViewById(R.id.imageshu);
				convertView.setTag(viewHolders);
				// Assigning this after setTag still takes effect, because the tag holds a
				// reference to the same holder object.
				viewHolders.v_line = convertView.findViewById(R.id.v_line);
			}
		}else{
			if (type == TYPE_1) {
				tabholder = (TabViewHolder) convertView.getTag();
			} else {
				viewHolders = (ViewHodler1) convertView.getTag();
			}
		}
		if (type == TYPE_1) {
			if (list.get(position) instanceof String) {
				tabholder.line.setVisibility(View.VISIBLE);
				tabholder.setting_time.setText(list.get(position).toString());
			}else{
				tabholder.b.setVisibility(View.GONE);
				tabholder.line.setVisibility(View.GONE);
			}
		}else{
			if(list != null){
				// Rewritten on every bind because a recycled row can move to another position; the
				// rate listener parses this tag to look up the item.
				viewHolders.rate_ruturn.setTag(Integer.valueOf(position));
				if (!(list.get(position) instanceof String)) {
				final TaskInfoVO info =(TaskInfoVO) list.get(position );							
				// INVISIBLE keeps the space.
				if (info.getBiaozhi().equals("1")) {
					viewHolders.imageshu.setVisibility(View.INVISIBLE);
				} else {
					viewHolders.imageshu.setVisibility(View.VISIBLE);
				}
				if (info.getTask_name() != null
						&& !info.getTask_name().equals("")) {
					viewHolders.task_name.setText(info.getTask_name());
				}// 品牌标志
				// The logo path "/Public/uncooperate.png" switches the background and shows
				// iv_corn_yuan instead of iv_corn, but in both branches the logo is loaded into
				// iv_corn with the default logo as placeholder.
				String photos = info.getBrand_logo();
				if (photos != null && !photos.equals("")) {
					if(photos.equals("/Public/uncooperate.png")){
						viewHolders.yuan_image.setBackgroundResource(R.drawable.mybg);
						viewHolders.iv_corn_yuan.setVisibility(View.VISIBLE);
						viewHolders.iv_corn.setVisibility(View.GONE);						
						MyImageLoader.instance().listLoaderImages(photos,
								viewHolders.iv_corn,
								R.drawable.suermarket_logo_default);
						
					}else{
						viewHolders.yuan_image.setBackgroundResource(R.drawable.mybagss);
						viewHolders.iv_corn_yuan.setVisibility(View.GONE);
						viewHolders.iv_corn.setVisibility(View.VISIBLE);
						MyImageLoader.instance().listLoaderImages(photos,
								viewHolders.iv_corn,
								R.drawable.suermarket_logo_default);			
					}	
				} else {
					// With no logo path, the default logo is decoded directly into iv_corn.
					Bitmap bitmap = AppTools
							.readBitMap(
									context, R.drawable.suermarket_logo_default);
					viewHolders.iv_corn.setImageBitmap(bitmap);					
				}
				if (info.getFlag_name() != null
						&& !info.getFlag_name().equals("")) {
					viewHolders.task_take.setText(info.getFlag_name());
				} else {
					// Cleared explicitly so that a recycled row does not keep the previous task's
					// flag text.
					viewHolders.task_take.setText("");
				}// 任务状态
				if (info.getStatus_name() != null
						&& !info.getStatus_name().equals("")) {
					// Statuses "1", "4" and "5" use color_33 for the three count texts, and any
					// other status uses color_99; for example, status "2" gives color_99.
					if(info.getStatus().equals("1")||info.getStatus().equals("4")||info.getStatus().equals("5")){
						viewHolders.noticecount.setTextColor(context.getResources().getColor(R.color.color_33));
						viewHolders.finshcount.setTextColor(context.getResources().getColor(R.color.color_33));
						viewHolders.wanccount.setTextColor(context.getResources().getColor(R.color.color_33));						
					}else{
						viewHolders.noticecount.setTextColor(context.getResources().getColor(R.color.color_99));
						viewHolders.finshcount.setTextColor(context.getResources().getColor(R.color.color_99));
						viewHolders.wanccount.setTextColor(context.getResources().getColor(R.color.color_99));
					}
					viewHolders.noticecount.setText(info.getStatus_name());	
				}// 完成次数/总次数
				if (info.getTicket_times() != null
						&& !info.getTicket_times().equals("")) {
					// The total is shown with a leading slash next to finshcount, so a finish
					// count of "3" and ticket_times of "10" read as "3" and "/10".
					viewHolders.wanccount.setText("/"+info.getTicket_times());
				} 
				if (info.getStatus() != null
						&& !info.getStatus().equals("")) {
					// Status "4" makes the rebate button clickable and hides the ticket view.
					// Status "3" together with active_type "1" and store_type "2" shows the rebate
					// button with fan_corn_d but not clickable. Any other status hides the rebate
					// button and shows the ticket view.
					if(info.getStatus().equals("4")){
						viewHolders.rate_ruturn.setClickable(true); 
						viewHolders.rate_ruturn.setBackgroundResource(R.drawable.bt_select_fanli);
						viewHolders.rate_ruturn.setVisibility(View.VISIBLE);
						viewHolders.tiket.setVisibility(View.GONE);
					}else if(info.getStatus().equals("3")&&info.getActive_type().equals("1")&&info.getStore_type().equals("2")){
						viewHolders.rate_ruturn.setClickable(false);
						viewHolders.tiket.setVisibility(View.GONE);
						viewHolders.rate_ruturn.setVisibility(View.VISIBLE);
						viewHolders.rate_ruturn.setBackgroundResource(R.drawable.fan_corn_d);
					}else{
						viewHolders.rate_ruturn.setVisibility(View.GONE);
						viewHolders.tiket.setVisibility(View.VISIBLE);
					}
					viewHolders.finshcount.setText(info.getFinish_count());	
				}							
			}	if (MyFragment.page == MyFragment.pageCount) {
				if (position == list.size() - 1) {
					viewHolders.v_line.setVisibility(View.VISIBLE);
				} else {
					viewHolders.v_line.setVisibility(View.GONE);
				}
			}
			}
		}
		return convertView;
	}
  
	

static  class ViewHodler {
		private CustomTextView setting_user;
		private CustomTextView activity_number;
		private CustomTextView gold_number;
		private CustomTextView friends_number;
		private RoundImageView userPhoto;
		private LinearLayout amountMoney;
		private LinearLayout gofriends;
		private LinearLayout titleheight;
		RelativeLayout layout_view;		
	}
/**
 * Holds the views of a task_item row; getView assigns only the fields it binds.
 */
class ViewHodler1{
	private CustomTextView task_name;
	public LinearLayout tiket_biaozhi;
	private CustomTextView task_take;
	private RelativeLayout show_time;
	private ImageView share_image;
	private ImageView iv_corn;
	private ImageView iv_corn_yuan;
	private LinearLayout yuan_image;
	private CustomTextView finshcount;
	private  CustomTextView wanccount;
	private  CustomTextView noticecount;
	private LinearLayout rate_ruturn;
	private LinearLayout tiket;
	private CustomTextView setting_time;
	private View line;
	private View imageshu;
	private View v_line;
}

/**
 * Holds the views of a task_time_view header row.
 */
class TabViewHolder{
	private CustomTextView setting_time;
	private View line;
	private RelativeLayout b;
}
/**
 * Opens FavorActivity when SpUtil holds a non-empty "id_member"; otherwise it opens LoginActivity
 * with the extra flag "first".
 */
private View.OnClickListener goAction=new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		if (sp.getString("id_member") != null
				&& !sp.getString("id_member").equals("")) {
			Intent frIntent = new Intent();
			frIntent.setClass(context,FavorActivity.class);
			context.startActivity(frIntent);	
		}else{
			Intent ins = new Intent();
			ins.putExtra("flag", "first");
			ins.setClass(context,			
					LoginActivity.class);
			context.startActivity(ins);		
		}
	}
};
/**
 * Uses the same login check and passes goldcount to MoneyActivity as the "gold" extra.
 */
private View.OnClickListener gogame=new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		if (sp.getString("id_member") != null
				&& !sp.getString("id_member").equals("")) {
			Intent ins = new Intent();
			ins.putExtra("gold", goldcount);
			ins.setClass(context,
					MoneyActivity.class);
			context.startActivity(ins);		
		}else{
			Intent ins = new Intent();
			ins.putExtra("flag", "first");
			ins.setClass(context,			
					LoginActivity.class);
			context.startActivity(ins);		
		}
	}
	
};
/**
 * For a logged-in user it only calls showpop, and does nothing when no Listener has been
 * registered.
 */
private View.OnClickListener upload=new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		if (sp.getString("id_member") != null
				&& !sp.getString("id_member").equals("")) {
			if (mListener != null) {
				mListener.showpop();
			}
		} else {
			Intent ins = new Intent();
			ins.putExtra("flag", "first");
			ins.setClass(context,			
					LoginActivity.class);
			context.startActivity(ins);
		}
	}
};
private View.OnClickListener rate=new View.OnClickListener() {
	@Override
	public void onClick(View v) {		
		// The tag is the Integer written during binding; String.valueOf followed by parseInt
		// converts it back to a list index.
		int i=Integer.parseInt(String.valueOf(v.getTag()));
		TaskInfoVO infor=(TaskInfoVO) list.get(i);
		// "fan" is stored as "2" before the null check, so it is saved even when the item is null.
		sp.putVal("fan", "2");
		sp.commit();
		if(infor!=null){			
		String id_rate_task=infor.getId_task();	
		sp.putVal("id_rate_task", id_rate_task);
		sp.commit();
		String rates=infor.getAmount();
		String rebate_alert=infor.getRebate_alert();
		String name=infor.getTask_name();
		// showshare is called only when the amount is non-null and a listener is registered.
		if(rates!=null){
			
			if(mListener != null){
				mListener.showshare(rates,name,id_rate_task,rebate_alert);
				System.out.println(rates+"------"+name+"--------"+id_rate_task);
			}
		}
		}
		}
};
/**
 * Implemented by the host to show the popup and the share dialog in response to the upload and
 * rate clicks.
 */
public interface Listener {
	public void showpop();
	public void showshare(String amount,String name,String id_rate_task,String rebateAlert);
}
private Listener mListener = null;

/**
 * Replaces any earlier listener; passing null turns the callbacks off.
 */
public void registerListener(Listener listener) {
	mListener = listener;
}

}
