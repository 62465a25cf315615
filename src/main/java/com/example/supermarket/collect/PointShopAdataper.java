/*
 * Binds point-shop rows from a list of PointAndCouponVO. Each row shows a shortened name and a
 * logo that is loaded through the MyImageLoader singleton. Rows are reused through a static
 * ViewHolder stored as the row tag. A recycled view that carries no tag is inflated afresh. The
 * inflater is built from Constant.getContext(), and the Activity passed in is kept in a static
 * field.
 */
package com.example.supermarket.collect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lib.Constant;
import com.example.supermarket.R;
import com.example.supermarket.caech.ImageLoader;
import com.example.supermarket.util.MyImageLoader;
import com.example.vo.PointAndCouponVO;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class PointShopAdataper extends BaseAdapter {
	public List<PointAndCouponVO> list;
	private LayoutInflater flater ;
	private Context mContext;
	private boolean mBusy = true;
	private HashMap<String, SoftReference<Bitmap>> hashMaps = new HashMap<String, SoftReference<Bitmap>>();
	 private  ImageLoader mImageLoader;
	 private static Activity activity;
	 String names;
	public PointShopAdataper(Activity activity,List<PointAndCouponVO> mlist) {
		super();
		list = mlist;
		 PointShopAdataper.activity = activity;
		flater = LayoutInflater.from(Constant.getContext());
	}
	
	public void setFlagBusy(boolean busy)
	 {
	  this.mBusy = busy;
	 }
	 
	 public ImageLoader getImageLoader()
	 {
	  return mImageLoader;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Checking the tag as well as null means the ViewHolder cast in the else branch only runs
		// on views that already carry a tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = flater.inflate(R.layout.pointandcoupon_item_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.coupon_name);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.couponitem);
			holder.com = (TextView) convertView.findViewById(R.id.coupon_com);
			convertView.setTag(holder);
		
		}

		 else {
				holder = (ViewHolder) convertView.getTag();
			}
		PointAndCouponVO coupon = list.get(position);
		if (null != coupon.getName() && !coupon.getName().equals("")) {
			// Names longer than 18 characters keep their first 17 plus "...". For example, a
			// 20-character name shows as 17 characters + "..." (20 in all), while an 18-character
			// name is shown whole.
			if (coupon.getName().length() > 18) {
				names = coupon.getName().substring(0, 17);
				holder.name.setText(new StringBuilder(names).append("...").toString());
			} else {
				holder.name.setText(coupon.getName());
			}
		} else {
			// Clearing the text stops a recycled row from showing the previous item's name.
			holder.name.setText("");
		}
		
		String photo = coupon.getLogo();
		if (photo != null && !"".equals(photo)) {
			// The URL is set as the ImageView's tag before the row is handed to the shared loader,
			// together with the default drawable id.
			holder.logoImage.setTag(photo);
			MyImageLoader.instance().listLoaderImages(photo, holder.logoImage, R.drawable.suermarket_logo_default);	
		} else {
			// With an empty or null logo the default drawable is set directly, overwriting
			// whatever image the recycled row held.
			holder.logoImage.setImageResource(R.drawable.suermarket_logo_default);
		}
		return convertView;
	}
	
	 static class ViewHolder {
		public TextView name,com;
		public ImageView logoImage;
	}
    
}
