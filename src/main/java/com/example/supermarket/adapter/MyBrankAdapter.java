/*
 * Binds bank-card entries (BrankVO) into brank_item_view rows showing a logo, a background image,
 * a bank name, a card number and a rounded coloured panel. The shared isshow flag, toggled by
 * showDeleteBtn, sets whether every row's delete button is visible. A click on a delete button
 * finds the row's entry through the position stored in the button's tag. The entry's account id
 * then goes to the listener set with registerListener, and nothing happens if none is set.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;
import com.example.view.CustomTextView;
import com.example.vo.BrankVO;

import java.util.List;

public class MyBrankAdapter extends BaseAdapter {
	public List<BrankVO> list;
	private LayoutInflater flater;
	 /**
	  * Read by getView for every row, so toggling it changes all rows at the next rebind.
	  */
	 public boolean isshow = false;
	private Context context;
	public MyBrankAdapter(Context context,List<BrankVO> list) {
	    this.context=context;
		this.list= list;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder = new ViewHolder();
	        // Rows are inflated and their child views looked up once, then the holder rides in the
	        // tag for later reuse.
	        if (convertView == null)
	        {
	            convertView = flater.inflate(R.layout.brank_item_view, null);
	            holder.logoImage = (ImageView) convertView.findViewById(R.id.bankitem);
	            holder.bgImage = (ImageView) convertView.findViewById(R.id.brank_bg_item);
	            
	            holder.brankname= (CustomTextView) convertView.findViewById(R.id.brank_name);
	            holder.brankno= (CustomTextView) convertView.findViewById(R.id.brank_number);
	            holder.delete= (Button) convertView.findViewById(R.id.delete_btn);
	            holder.bg_co = (ImageView) convertView.findViewById(R.id.bg_co);
	          
	          
	            convertView.setTag(holder);
	        } else
	        {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        // The tag is refreshed on every bind because a recycled row moves to a new position;
	        // delAction reads it back as an Integer.
	        holder.delete.setTag(Integer.valueOf(position));
	        holder.delete.setOnClickListener(delAction);
		if (list != null) {
			BrankVO vo = list.get(position);

			if (vo.getBank_name() != null && !vo.getBank_name().equals("")) {
				holder.brankname.setText(vo.getBank_name());
			}
			
			String photo = vo.getLogo();
			if (photo != null && !photo.equals("")) {
				//加载图片
				MyImageLoader.instance().listLoaderImages(photo,
						holder.logoImage, 0);
			}
			String bg_photo = vo.getBg_logo();
			//加载图片
			MyImageLoader.instance().listLoaderImages(bg_photo,
						holder.bgImage, 0);
			
		
			
			if (vo.getBank_cardno() != null
					&& !vo.getBank_cardno().equals("")) {
				holder.brankno.setText(vo.getBank_cardno());
			}
			
			// The colour string goes to Color.parseColor, so it must be a form such as "#RRGGBB"
			// or "#AARRGGBB"; any other string throws IllegalArgumentException.
			if (vo.getBg_color() != null
					&& !vo.getBg_color().equals("")) {
			chageview(vo.getBg_color(), holder.bg_co);	
			}
			
			if(isshow){
				holder.delete.setVisibility(View.VISIBLE);
				
			}else{
				holder.delete.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView logoImage;
		public ImageView bgImage;
		public CustomTextView brankname;
		public CustomTextView brankno;
		public Button delete;
		public ImageView bg_co;
	}

	/**
	 * One listener object serves every row; the row is told apart only by the position tag set in
	 * getView.
	 */
	private View.OnClickListener delAction = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			if (list != null) {
				BrankVO brank = list.get(index);
					if (mListener != null) {
						mListener.showDelete(brank.getId_account());
					}
			}
		}
	};

	private Listener mListener = null;

	public void registerListener(Listener listener) {
		this.mListener = listener;
	}

	/**
	 * Callback that receives the account id of the entry whose delete button was clicked.
	 */
	public static interface Listener {
		public void showDelete(String account_id);
	}
	
	/**
	 * Flips isshow and asks the list to rebind its visible rows, so every delete button appears or
	 * disappears together.
	 */
	public void showDeleteBtn(){
		if (isshow) {
			notifyDataSetChanged();
			isshow=false;
		}else{
			notifyDataSetChanged();
			isshow=true;
		}
	}
	
	  /** * 自定义控件样式的工具方法  * 
	   * @param bgs  背景的颜色  * 
	   * @param imagview  将drawable对象添加到控件上
	   */  
	  public  void chageview(String bgs,ImageView imagview) {  
		  // Builds a drawable filled with the colour from bgs, with a 15-pixel radius on all
		  // corners and a 3-pixel opaque white border, and sets it as the view's background.
		  int round=15;
		  int mStroke=3;
		  int cStroke=Color.parseColor("#ffffffff");
		  int bg=Color.parseColor(bgs);
	      GradientDrawable gd = new GradientDrawable(); 		//创建drawable
	      gd.setColor(bg);
	      // Eight values because GradientDrawable takes an x and a y radius for each of the four
	      // corners, starting top-left and going clockwise.
	      float multi_round_rid[] = new float[] { round, round, round,round , round, round,round, round };
	      gd.setCornerRadii(multi_round_rid);
	      gd.setStroke(mStroke, cStroke); 		// 描边
	      imagview.setBackgroundDrawable(gd); 
	  }
	
}
