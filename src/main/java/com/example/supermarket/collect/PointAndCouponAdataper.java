/*
 * Binds a list of PointAndCouponVO records to rows inflated from pointandcoupon_item_view, reusing
 * each row's views through a ViewHolder kept as the row's tag. Only the logo image of a row is
 * filled in here. A non-empty logo string goes to a new AsynImageLoader to fetch into the row's
 * ImageView. Otherwise a bundled default bitmap is decoded and shown.
 */
package com.example.supermarket.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib.AsynImageLoader;
import com.example.lib.FileIO;
import com.example.supermarket.R;
import com.example.vo.PointAndCouponVO;

import java.util.List;

public class PointAndCouponAdataper extends BaseAdapter {
	private Context mContext;
	public List<PointAndCouponVO> list;
	private LayoutInflater flater ;
	
	public PointAndCouponAdataper(Context context,List<PointAndCouponVO> mlist) {
		super();
		list = mlist;
		mContext = context;
		flater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {

		// The list is the same object the caller passed in, so it must not be null; later changes
		// to it appear once notifyDataSetChanged is called.
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row can be recycled, so a new row is inflated and its views
		// are looked up once and cached in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(
					R.layout.pointandcoupon_item_view, null);
			holder.name = (TextView) convertView.findViewById(R.id.coupon_name);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.couponitem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PointAndCouponVO coupon = list.get(position);
		String photo = coupon.getLogo();
		// With a null or empty logo the default bitmap is set directly, which replaces any image a
		// recycled row still held.
		if (photo != null && !photo.equals("")){
			AsynImageLoader loader=new AsynImageLoader();
			loader.loadDrawableFromNet(holder.logoImage, photo);
		}else{
			Bitmap bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(), R.drawable.suermarket_logo_default);
			holder.logoImage.setImageBitmap(bitmap);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView name,com;
		public ImageView logoImage;
	}
    
}
