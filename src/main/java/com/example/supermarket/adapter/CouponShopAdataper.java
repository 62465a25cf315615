/*
 * Renders coupon and game rows from PointAndCouponVO items. Rows of coupon type "5" hide the
 * coupon image and end date and show how many friends are playing; every other type shows the
 * "截止日期:" label, the end date and the code. An unread count is shown in one of two TextViews: one
 * for counts of 10 or more, one for counts 1 to 9, and both are hidden otherwise. A separator line
 * is managed only when CouponFragment.page equals CouponFragment.PageCount, where it appears just
 * under the last row.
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
import com.example.supermarket.fragement.CouponFragment;
import com.example.view.CustomTextView;
import com.example.vo.PointAndCouponVO;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CouponShopAdataper extends BaseAdapter {
	public List<PointAndCouponVO> list;
	private Context mContext;
	private LayoutInflater flater;
	SpUtil sp;
	String names;

	public CouponShopAdataper(Context context, List<PointAndCouponVO> mlist) {

		this.list = mlist;
		this.mContext = context;
		sp = new SpUtil(context);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Child views are looked up only on inflation; recycled views return their ViewHolder from
		// the tag.
		if (convertView == null) {
			convertView = flater.inflate(R.layout.coupon_item_view, null);
			holder = new ViewHolder();
			holder.name = (CustomTextView) convertView
					.findViewById(R.id.coupon_name);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.couponitem);
			holder.com = (CustomTextView) convertView
					.findViewById(R.id.coupon_endtime);
			holder.coupon_show = (CustomTextView) convertView
					.findViewById(R.id.coupon_end);
			holder.code = (CustomTextView) convertView
					.findViewById(R.id.code_name);
			holder.coupon_sec_name = (CustomTextView) convertView
					.findViewById(R.id.coupon_sec_name);
			holder.coupon_image = (ImageView) convertView
					.findViewById(R.id.coupon_image);
			holder.tvcount= (TextView) convertView.findViewById(R.id.bt_count);
			holder.tvcount1 = (TextView) convertView.findViewById(R.id.bt_count1);
			holder.v_line=convertView.findViewById(R.id.v_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PointAndCouponVO coupon = list.get(position);

		// 名称
		if (coupon.getName() != null && !coupon.getName().equals("")) {
			holder.name.setText(coupon.getName());
		}
		if (coupon.getGame_desc() != null && !coupon.getGame_desc().equals("")) {
			holder.coupon_sec_name.setText(coupon.getGame_desc());
		}

		// getCoupon_type() must not return null, since equals is called on it directly.
		if (coupon.getCoupon_type().equals("5")) {
			holder.coupon_image.setVisibility(View.GONE);
			holder.com.setVisibility(View.GONE);
			if (coupon.getFriends() != null) {
				// Text reads "N friends are playing", e.g. friends "3" gives "有3个好友在玩"; a null
				// friend count leaves the old text.
				holder.coupon_show.setText("有" + coupon.getFriends() + "个好友在玩");
			}

		} else {
			holder.coupon_image.setVisibility(View.VISIBLE);
			// Reset on each bind because a recycled type-5 row has replaced this label with the
			// friend text.
			holder.coupon_show.setText("截止日期:");
			holder.com.setVisibility(View.VISIBLE);

			if (coupon.getEnd_time() != null &&!coupon.getEnd_time().equals("")) {
				holder.com.setText(coupon.getEnd_time());
			}

			// The code is only written for non-type-5 rows and only when non-empty, so recycled
			// rows may keep an earlier code.
			if (coupon.getCode() != null && !coupon.getCode().equals("")) {
				holder.code.setText(coupon.getCode());
			}

		}

		// 图片
		String photo = coupon.getLogo();
		if (photo != null && !photo.equals("")) {
			BitmapUtils utils = new BitmapUtils(mContext);
			utils.display(holder.logoImage, photo);

		}
		
		// getUnread_counts() must parse as an int or NumberFormatException is thrown; e.g. "12"
		// shows tvcount1 with "12", "3" shows tvcount with "3", and "0" or a negative value hides
		// both.
		if(Integer.parseInt(coupon.getUnread_counts()) >=10){
			
			holder.tvcount.setVisibility(View.GONE);
			holder.tvcount1.setVisibility(View.VISIBLE);
			holder.tvcount1.setText(coupon.getUnread_counts());
		}else if(Integer.parseInt(coupon.getUnread_counts()) > 0 && Integer.parseInt(coupon.getUnread_counts()) < 10){
			holder.tvcount1.setVisibility(View.GONE);
			holder.tvcount.setVisibility(View.VISIBLE);
			holder.tvcount.setText(coupon.getUnread_counts());
			
		}else{
			
			holder.tvcount.setVisibility(View.GONE);
			holder.tvcount1.setVisibility(View.GONE);
		}
		
		
		
		// Outside this case v_line's visibility is left as it was, so recycled rows keep their
		// previous state.
		if(CouponFragment.page == CouponFragment.PageCount){
			// Only the final row of the current list gets the separator.
			if(position == list.size() -1){
				holder.v_line.setVisibility(View.VISIBLE);
			}else{
				holder.v_line.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		
		
		public ImageView logoImage;// 图片
		
		public CustomTextView name;// 名称
		public CustomTextView com;// 截止日期
		public CustomTextView coupon_show;// 截止
		public CustomTextView code;// 编码
		public CustomTextView coupon_sec_name;
		public ImageView coupon_image;
		public TextView tvcount;
		public TextView tvcount1;
		public View v_line;
	}

}
