/*
 * Lists photo activity entries with their name, rebate amount, photo and a favourite toggle stored
 * through DBManager. On each bind the toggle icon is picked by counting stored entries for the
 * row's id_active. A tap reads the row index from the icon's tag, queries again, then deletes or
 * adds the entry, swaps the icon and calls the listener set by registerListener, if any, so the
 * owner can refresh. All rows share one click listener instance.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.db.DBManager;
import com.example.supermarket.R;
import com.example.supermarket.util.AppTools;
import com.example.supermarket.util.MyImageLoader;
import com.example.vo.TakePhotoInfoVO;

import java.util.List;

public class FavorTakePhotoAdapter extends BaseAdapter {
	public List<TakePhotoInfoVO> list;
	private Context context;
	private LayoutInflater flater;
	

	public FavorTakePhotoAdapter(Context context, List<TakePhotoInfoVO> list) {

		this.context = context;
		this.list = list;

		flater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// On a recycled view this new holder is replaced by the one stored in the tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = flater.inflate(R.layout.takephoto_item_view, null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.marketitem);

			holder.rebate_amount = (TextView) convertView
					.findViewById(R.id.rebate);

			holder.marketname = (TextView) convertView
					.findViewById(R.id.marketname);
			holder.collect = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.view = convertView.findViewById(R.id.line_views);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Rewritten on every bind because a recycled view can now stand for a different position;
		// the click handler relies on it.
		holder.collect.setTag(position);

		holder.collect.setOnClickListener(collect);

		if (list.get(position).getActive_name() != null
				&& !list.get(position).getActive_name().equals("")) {
			holder.marketname.setText(list.get(position).getActive_name());
		}

		if (list.get(position).getRebate_amount() != null
				&& !list.get(position).getRebate_amount().equals("")) {
			holder.rebate_amount.setText(list.get(position).getRebate_amount());
		}

		DBManager manager = DBManager.getDBManager(context);
		// A count above zero means this activity is already stored as a favourite, which selects
		// the "station" icon.
		int count = manager.getBrandCountById(list.get(position)
				.getId_active());

		if (count > 0) {

			Drawable dr = AppTools.getDrawble(context,
					R.drawable.paihuodong_shoucang_station);
			holder.collect.setBackgroundDrawable(dr);

		} else {
			Drawable dr = AppTools.getDrawble(context,
					R.drawable.paihuodong_shoucang);
			holder.collect.setBackgroundDrawable(dr);

		}

		String photo = list.get(position).getPhoto();
		if (photo != null && !photo.equals("")) {

			// The fallback logo resource is passed with the url and target view.
			MyImageLoader.instance().listLoaderImages(photo, holder.logoImage,
					R.drawable.suermarket_logo);

			System.out.println(photo
					+ ";;;;;;;;;;;;;;;;;;;;;===============================");
		}
		return convertView;
	}

	 private View.OnClickListener collect = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The tag holds the Integer position, so converting it to a string and parsing gives
			// back the row index.
			int c = Integer.parseInt(String.valueOf(v.getTag()));
			
			TakePhotoInfoVO info = list.get(c);
			
			DBManager manager = DBManager.getDBManager(context);
			// Queried again at click time, so the toggle follows the database rather than the icon
			// currently shown.
			int count = manager.getBrandCountById(info.getId_active());

			if (count > 0) {

				manager.deleteBrandById(info.getId_active());

				Drawable dr = AppTools.getDrawble(context,
						R.drawable.paihuodong_shoucang);
				v.setBackgroundDrawable(dr);

			} else {
				manager.addBrand(info);
				Drawable dr = AppTools.getDrawble(context,
						R.drawable.paihuodong_shoucang_station);
				v.setBackgroundDrawable(dr);
				
			}
			
			
			// With no registered listener the toggle still updates the database and the icon, but
			// no refresh is requested.
			if(null != mListener){
				mListener.getRefsh();
				
			}
			
		}
	};
	
	
	/**
	 * Set through registerListener; null until then.
	 */
	private FavorSaleListener mListener = null;
	public void registerListener(FavorSaleListener listener){
		mListener = listener;
		
	}
	
	public interface FavorSaleListener{
		public void getRefsh();
	}

	static class ViewHolder {
		public ImageView logoImage;// 图片;
		public TextView deadline;// 设置时长
		public TextView marketname;
		public TextView rebate_amount;
		public ImageView collect;
		public View view;

	}

}
