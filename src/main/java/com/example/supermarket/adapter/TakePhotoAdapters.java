/*
 * Binds TakePhotoInfoVO rows with a favourite icon backed by the DBManager database, looked up for
 * every bound row without any flag check. Logos load through MyImageLoader with a default
 * drawable, and the divider line under a row is hidden only for the last row. A click runs
 * updateProgressPartly, which maps the data index to a ListView child one position later, toggles
 * the database record and icon there, and then calls the registered Listener's showpop.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.db.DBManager;
import com.example.supermarket.R;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.MyImageLoader;
import com.example.view.CustomTextView;
import com.example.vo.TakePhotoInfoVO;

import java.util.ArrayList;

public class TakePhotoAdapters extends BaseAdapter {

	private Context context;
	public ArrayList<TakePhotoInfoVO> list;
	private LayoutInflater flater;
	Bitmap bi = null;
	String flags;
	ListView listView;
	/**
	 * May stay null, in which case a click only toggles the favourite.
	 */
	private Listener mListener = null;

	public TakePhotoAdapters(Context context, ArrayList<TakePhotoInfoVO> list, String flags, ListView listView) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		this.flags = flags;
		this.listView = listView;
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
		ViewHolder holder;
        if (convertView == null) {
        	holder = new ViewHolder();
        	convertView = flater.inflate(R.layout.takephoto_item_view, null);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.marketitem);
			holder.rebate_amount = (CustomTextView) convertView.findViewById(R.id.rebate);
			holder.marketname = (CustomTextView) convertView.findViewById(R.id.marketname);
			holder.collect = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.view = convertView.findViewById(R.id.line_views);
			convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind because recycled rows change position; updateProgressPartly parses
        // it back into the data index.
        holder.collect.setTag(position);
        holder.collect.setOnClickListener(collect);
        // A null or empty name leaves the recycled row's previous text.
        if (list.get(position).getActive_name() != null && !list.get(position).getActive_name().equals("")) {
        	holder.marketname.setText(list.get(position).getActive_name());
		}
        // One database lookup per bound row; a positive count selects the filled icon.
        DBManager dbManager = DBManager.getDBManager(context);
        int tag = dbManager.getBrandCountById(list.get(position).getId_active());
        if(tag>0){
        	Drawable drawable  = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang_station);
        	holder.collect.setBackgroundDrawable(drawable);
        }else {
        	Drawable drawables = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang);
        	holder.collect.setBackgroundDrawable(drawables);
		}
        
        // An empty rebate leaves the recycled row's previous text.
        if (list.get(position).getRebate_amount() != null && !list.get(position).getRebate_amount().equals("")) {
        	holder.rebate_amount.setText(list.get(position).getRebate_amount());
		}
		String photo = list.get(position).getPhoto();
		if (photo != null && !photo.equals("")) {
			// The default drawable is passed to the loader; a row without a photo skips loading
			// entirely.
			MyImageLoader.instance().listLoaderImages(photo, holder.logoImage, R.drawable.suermarket_logo_default);
		}
		// With five items, position 4 hides its divider and positions 0 to 3 show it.
		if (position == list.size() -1) {
			holder.view.setVisibility(View.GONE);
		}else {
			holder.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	private View.OnClickListener collect = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateProgressPartly(v);
			// Called after each click, even when the row was off screen and nothing was toggled.
			if (mListener != null) {
				mListener.showpop();
			}
		}
	};
	
	public void registerListener(Listener listener) {
		this.mListener = listener;
	}
	
	public interface Listener {
		void showpop();
	}
	
	private void updateProgressPartly(View v) {
        int visiblePosition = listView.getFirstVisiblePosition();
        int visiblePostions = listView.getLastVisiblePosition();
        int key = Integer.parseInt(String.valueOf(v.getTag()));//点中行
        // Data index key is taken as list position key + 1, allowing for one view ahead of the
        // data rows; for example key 3 with visible positions 2 to 8 is on screen and is child 4 -
        // 2 = 2.
        if (key + 1 >= visiblePosition && key + 1 <= visiblePostions) {
            View view = listView.getChildAt(key + 1 - visiblePosition);
            // Only a child whose tag is this adapter's ViewHolder is toggled.
            if (view.getTag() instanceof ViewHolder) {
                TakePhotoInfoVO info = list.get(key);
                ViewHolder holder = (ViewHolder)view.getTag();
                DBManager dbManager = DBManager.getDBManager(context);
        		int tag = dbManager.getBrandCountById(info.getId_active());
        		// Present means delete and show the empty icon; absent means add the whole info
        		// object and show the filled icon.
        		if(tag>0){
        			dbManager.deleteBrandById(info.getId_active());
        			Drawable drawable  = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang);
        			holder.collect.setBackgroundDrawable(drawable);
        		}else {
        			dbManager.addBrand(info);
        			Drawable dr = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang_station);
        			holder.collect.setBackgroundDrawable(dr);
				}
            }

        }
    }
	
	static class ViewHolder {
		public CustomTextView 	deadline;
		public CustomTextView 	rebate_amount,marketname;
		public ImageView 		logoImage,collect;
		public View  view;
	}
	
}
