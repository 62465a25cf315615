/*
 * Binds TakePhotoInfoVO rows with a favourite icon whose state is stored in a local database
 * through DBManager. When flags is "activity", getView asks getBrandCountById for each row to
 * choose the icon. A click goes to updateProgressPartly, which turns the data index into a
 * ListView child position past the header views, deletes the record if present or adds it if
 * absent, and redraws only that row's icon. The registered Listener's showpop runs after that. On
 * the last row a v_write view is shown only once ActivityFragment.page has reached pageCount.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.db.DBManager;
import com.example.supermarket.R;
import com.example.supermarket.fragement.ActivityFragment;
import com.example.supermarket.util.AppTools;
import com.example.view.CustomTextView;
import com.example.vo.TakePhotoInfoVO;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class TakePhotoAdapter extends BaseAdapter {
	private Context		context;
	public ArrayList<TakePhotoInfoVO>	list;
	private LayoutInflater flater;
	Bitmap bi = null;
	/**
	 * Overwritten on every getView call; the click path reads the holder from the clicked row's
	 * tag instead of this field.
	 */
	ViewHolder holder = null;
	public String flags;
	ListView listView;
	/**
	 * May stay null, in which case a click only toggles the favourite.
	 */
	private Listener mListener = null;
	
	public TakePhotoAdapter(Context context, ArrayList<TakePhotoInfoVO> list, String flags, ListView listView) {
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
		// Allocated on each call and replaced by the tagged holder when a row is recycled.
		holder = new ViewHolder();
        if (convertView == null) {
        	convertView = flater.inflate(R.layout.takephoto_item_view, null);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.marketitem);
			holder.rebate_amount = (CustomTextView) convertView.findViewById(R.id.rebate);
			holder.marketname = (CustomTextView) convertView.findViewById(R.id.marketname);
			holder.collect = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.v_write = convertView.findViewById(R.id.v_write);
			holder.view = convertView.findViewById(R.id.line_views);
			holder.ll_show = (LinearLayout) convertView.findViewById(R.id.cc);
			convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Holds the data index that updateProgressPartly parses back; reset on every bind because
        // recycled rows change position.
        holder.collect.setTag(position);
        holder.collect.setOnClickListener(collect);
        if (list.get(position).getActive_name() != null && !list.get(position).getActive_name().equals("")) {
        	holder.marketname.setText(list.get(position).getActive_name());
		
        	// Names longer than 11 characters move ll_show to the parent's bottom edge with a 10
        	// pixel bottom margin; shorter names do not touch its layout parameters here.
        	if (list.get(position).getActive_name().length()>11) {
        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			params.bottomMargin = 10;
    			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    			holder.ll_show.setLayoutParams(params);
			}
		}
        // flags must not be null here. For any value other than "activity" this method does not
        // set the icon.
        if (flags.equals("activity")) {
        	DBManager dbManager = DBManager.getDBManager(context);
        	// A positive count means the id is already stored as a favourite, which selects the
        	// filled icon.
        	int tag = dbManager.getBrandCountById(list.get(position).getId_active());
        	if(tag>0){
        		Drawable drawable  = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang_station);
        		holder.collect.setBackgroundDrawable(drawable);
        	}else {
        		Drawable drawables = AppTools.getDrawble(context, R.drawable.paihuodong_shoucang);
        		holder.collect.setBackgroundDrawable(drawables);
			}
		}
        // An empty rebate leaves the recycled row's previous text.
        if (list.get(position).getRebate_amount() != null && !list.get(position).getRebate_amount().equals("")) {
        	holder.rebate_amount.setText(list.get(position).getRebate_amount());
		}
		String photo = list.get(position).getPhoto();
		if (photo != null && !photo.equals("")) {
			BitmapUtils utils = new BitmapUtils(context);
			utils.display(holder.logoImage, photo);
		}
		System.out.println(ActivityFragment.page+"=================="+ActivityFragment.pageCount);
		// With page 3 and pageCount 3 only the last row shows v_write; with page 2 every row hides
		// it.
		if (ActivityFragment.page >= ActivityFragment.pageCount) {
			System.out.println(position+"-----"+list);
			if (position == list.size() -1) {
				holder.v_write.setVisibility(View.VISIBLE);
			}else {
				holder.v_write.setVisibility(View.GONE);
			}
		}else {
			holder.v_write.setVisibility(View.GONE);
		}
		return convertView;
	}
	private View.OnClickListener collect = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateProgressPartly(v);
			// Runs after every click, even when the clicked row was not found on screen and
			// nothing was toggled.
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
        // ListView positions count header views, so they are offset from the data index read from
        // the tag.
        int visiblePosition = listView.getFirstVisiblePosition();
        int visiblePostions = listView.getLastVisiblePosition();
        int key = Integer.parseInt(String.valueOf(v.getTag()));//点中行
        int listPosition;
        // offset by the list's header views
        if (listView.getHeaderViewsCount() < 3) {
        	listPosition  = key + 2;
        }else {
        	listPosition = key + 3;
        }
        // If the mapped position is off screen, neither the database nor any icon changes.
        if (listPosition >= visiblePosition && listPosition <= visiblePostions) {
            // getChildAt counts from the first visible child; list position 7 with first visible
            // position 5 gives child 2.
            View view = listView.getChildAt(listPosition - visiblePosition);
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
		public View  view,v_write;
		public LinearLayout ll_show;
	}
	
}
