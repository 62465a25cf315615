/*
 * Turns a list of CouponVO into coupon_item_view rows for a list widget. getView inflates a row
 * only when no recycled view is given and caches the row's child views in a ViewHolder stored as
 * the view's tag. It then fills in the name, brand and end time and starts a network load of the
 * logo, or shows a bundled default logo when the coupon has none. The list field is public and is
 * read on every call, so changing it takes effect on the next redraw.
 */
package com.example.supermarket.search;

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
import com.example.vo.CouponVO;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	public List<CouponVO> list;
	Context mContext;
	private LayoutInflater flater;

	public CouponAdapter(Context context, List<CouponVO> lists) {
		this.list = lists;
		this.mContext = context;
		this.flater = LayoutInflater.from(context);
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
		// The position doubles as the id, so ids follow the row's place and not the coupon itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder from their tag, which skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.coupon_item_view, null);
			holder.name = (TextView) convertView.findViewById(R.id.coupon_name);
			holder.supermaketName = (TextView) convertView.findViewById(R.id.coupon_sec_name);
			holder.logoImage = (ImageView) convertView .findViewById(R.id.couponitem);
			holder.end = (TextView) convertView.findViewById(R.id.coupon_end);
			holder.endTime = (TextView) convertView .findViewById(R.id.coupon_endtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponVO co = list.get(position);

		// A text field is filled only when its value is non-null and non-empty.
		if (co.getName() != null && !co.getName().equals("")) {
			holder.name.setText(co.getName());
		}
		if (co.getBrand_name() != null && !co.getBrand_name().equals("")) {
			holder.supermaketName.setText(co.getBrand_name());
		}
		if (co.getEnd_time() != null && !co.getEnd_time().equals("")) {
			holder.endTime.setText(co.getEnd_time());
		}
		String photo = co.getLogo();
		if (photo != null && !photo.equals("")) {
			// A new loader is made for each bind and is given this row's logo view as the target
			// for the fetched image.
			AsynImageLoader loadimage = new AsynImageLoader();
			loadimage.loadDrawableFromNet(holder.logoImage, photo);
		} else {
			// The default logo is decoded with the context held by FileIO, not with mContext.
			Bitmap bitmap = BitmapFactory.decodeResource(FileIO.getContext()
					.getResources(), R.drawable.suermarket_logo_default);
			holder.logoImage.setImageBitmap(bitmap);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView name; // 卡劵名字
		public TextView supermaketName; // 所属商家
		public TextView endTime; // 到期时间
		public TextView end;
		public TextView com;
		public ImageView logoImage; // 优惠图片
		public ImageView lockImage; // 锁的图片

	}
}
