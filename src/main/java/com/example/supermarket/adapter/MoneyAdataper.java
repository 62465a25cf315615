/*
 * Binds a list of MoneyVO items into rows of the moneygame_item_view layout for a list widget,
 * reusing recycled rows through a ViewHolder kept as each row's tag. The list is held by
 * reference, so a caller that changes it must call notifyDataSetChanged itself. Each row shows a
 * name, a description and a logo. It also shows an unread-count badge chosen by the size of the
 * count, and a marker view that appears only on the last row.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib.SpUtil;
import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;
import com.example.view.CustomTextView;
import com.example.vo.MoneyVO;

import java.util.List;

public class MoneyAdataper extends BaseAdapter {
	
	/**
	 * Public and shared with the caller; getCount and getView read it on every layout pass.
	 */
	public List<MoneyVO> list;
	private LayoutInflater flater;
	 private Context mContext;
	 SpUtil sp ;
	 String names;
	
	 
	public MoneyAdataper(Context context,List<MoneyVO> mlist) {
		this.list=mlist;
		this.mContext = context;
		sp = new SpUtil(mContext);
//加载布局loader
		flater = LayoutInflater.from(context);
	}

	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder = null;
	        // A holder is built and the child views are looked up only when no recycled row is
	        // passed in; otherwise the holder cached in the tag is reused.
	        if (convertView == null)
	        {
	            convertView = flater.inflate(R.layout.moneygame_item_view, null);
	            holder = new ViewHolder();
	            
	            holder.name= (CustomTextView) convertView.findViewById(R.id.coupon_name);
	            holder.v_miss=convertView.findViewById(R.id.v_miss);
	            holder.game_desc= (CustomTextView) convertView.findViewById(R.id.coupon_sec_name);
	            holder.logoImage = (ImageView) convertView.findViewById(R.id.couponitem);
	            holder.tvcount = (TextView) convertView.findViewById(R.id.bt_count);
	            holder.tvcount1 = (TextView) convertView.findViewById(R.id.bt_count1);
	          
	          
	            convertView.setTag(holder);
	        } else
	        {
	            holder = (ViewHolder) convertView.getTag();
	        }
		MoneyVO coupon = list.get(position);
		 if ( coupon.getName() != null && !coupon.getName().equals("") ) {
			 holder.name.setText(coupon.getName());
	        }
		 
		 if ( coupon.getDesc_game()!= null && !coupon.getDesc_game().equals("") ) {
			 holder.game_desc.setText(coupon.getDesc_game());
	        }
		 String photo = coupon.getLogo();
		 if ( photo != null && !photo.equals("") ) {
			 MyImageLoader.instance().listLoaderImages(photo,   holder.logoImage, R.drawable.suermarket_logo_default);
		 }
		 
		
     	 // The unread count arrives as a string and must parse as a decimal integer, or parseInt
     	 // throws NumberFormatException. Counts of 10 or more use tvcount1, counts from 1 to 9 use
     	 // tvcount, and 0 or less hide both; for example "12" shows tvcount1 and "3" shows
     	 // tvcount.
     	 if (Integer.parseInt(coupon.getUnread_counts()) >=10) {
        	 holder.tvcount.setVisibility(View.GONE);
        	 holder.tvcount1.setVisibility(View.VISIBLE);
        	 holder.tvcount1.setText(coupon.getUnread_counts());
        
        }else if(Integer.parseInt(coupon.getUnread_counts()) >0&&Integer.parseInt(coupon.getUnread_counts()) <10){
       	 holder.tvcount.setVisibility(View.VISIBLE);
       	 holder.tvcount1.setVisibility(View.GONE);
       	 holder.tvcount.setText(coupon.getUnread_counts());

       }else{
    	 holder.tvcount.setVisibility(View.GONE);
    	 holder.tvcount1.setVisibility(View.GONE);
       }
     	 
     	// v_miss appears only under the final row; setting it on every other row as well resets
     	// rows recycled from the end of the list.
     	if (position == list.size() -1) {
     		holder.v_miss.setVisibility(View.VISIBLE);
     	}else{
     		holder.v_miss.setVisibility(View.GONE);
     	}
	 return convertView;
	}

	
	static class ViewHolder {
		 public ImageView logoImage; 
		 public  CustomTextView name;
		 public  CustomTextView game_desc;
		 public  View v_miss;
		 public TextView tvcount;
		 public TextView tvcount1;
	}
}
