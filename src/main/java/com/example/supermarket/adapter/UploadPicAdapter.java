/*
 * Feeds a sticky-header list with PicVO items: each row is an image sized from the screen
 * dimensions and loaded from the item's save path, and rows are grouped under headers keyed by the
 * item's numeric pic number. getView and getHeaderView both reuse convert views through holders
 * stored in the view tag. Both index into the public list, so it must still hold at least
 * getCount() items when the list asks for a row or header.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.example.lib.Constant;
import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;
import com.example.vo.PicVO;

import java.util.List;

import org.json.JSONObject;

public class UploadPicAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	Context mContext;
	private LayoutInflater flater;
	public List<PicVO> list;
	private JSONObject marketobj;
	int width;
	int heights;

	public UploadPicAdapter(Context context, List<PicVO> list) {
		this.list = list;
		mContext = context;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.upload_ticket_item, null);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.upload_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null) {
			PicVO coupon = list.get(position);
			if (coupon.getSavepath() != null
					&& !coupon.getSavepath().equals("")) {
				// The cast assumes the image's parent in the row layout is a RelativeLayout; the
				// params object is changed in place and then set back on the view so the new size
				// takes effect.
				RelativeLayout.LayoutParams pa = (android.widget.RelativeLayout.LayoutParams) holder.logoImage
						.getLayoutParams();
				pa.width = Constant.ConValue.screenWidth - 40;
				// Example: a 1280-pixel-tall screen gives a height of 1250 and an 800-pixel one
				// gives 600, while the width is always the screen width minus 40.
				if (Constant.ConValue.screenHeight > 960) {
					pa.height = Constant.ConValue.screenHeight - 30;
				} else {
					pa.height = Constant.ConValue.screenHeight - 200;
				}

				// The extra top margin applies only to a single type "1" item.
				if ("1".equals(coupon.getActiv_type()) && list.size() == 1) {
					pa.setMargins(10, 30, 10, 10);
				}
				holder.logoImage.setLayoutParams(pa);
				String photo = coupon.getSavepath();

				// Loads the image from the save path into the row's view, with the upload_pic
				// drawable as the placeholder.
				MyImageLoader.instance().listLoaderImages(photo,
						holder.logoImage, R.drawable.upload_pic);
			}
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Header ids come straight from pic_num, so consecutive items with the same number, for
		// example "3", share one header with id 3. A null or empty value yields 0, and non-numeric
		// text makes parseInt throw NumberFormatException.
		int nums = 0;
		if (list.get(position).getPic_num() != null
				&& !list.get(position).getPic_num().equals("")) {
			nums = Integer.parseInt(list.get(position).getPic_num());
		}
		return nums;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TabViewHolder tabholder;
		if (convertView == null) {
			tabholder = new TabViewHolder();
			convertView = flater.inflate(R.layout.pic_time_view, null);
			tabholder.pic_name = (TextView) convertView
					.findViewById(R.id.upload_name);
			tabholder.line = convertView.findViewById(R.id.lines);
			tabholder.b = (RelativeLayout) convertView.findViewById(R.id.b);
			convertView.setTag(tabholder);
		} else {
			tabholder = (TabViewHolder) convertView.getTag();
		}

		PicVO coupon = list.get(position);
		// Type "0" hides the header body, and any other non-null type shows it and, when pic_num
		// is set, puts the number into the label. A null type leaves the reused header's
		// visibility as it was.
		if (coupon.getActiv_type() != null) {

			if (coupon.getActiv_type().equals("0")) {
				tabholder.b.setVisibility(View.GONE);
			} else {
				tabholder.b.setVisibility(View.VISIBLE);
				if (coupon.getPic_num() != null
						&& !coupon.getPic_num().equals("")) {
					tabholder.pic_name.setVisibility(View.VISIBLE);
					tabholder.pic_name.setText("第" + coupon.getPic_num()
							+ "张购物小票");
				}
			}
		}
		return convertView;
	}

	class TabViewHolder {

		private RelativeLayout b;
		private TextView pic_name;
		private View line;
	}

	static class ViewHolder {
		public ImageView logoImage;
	}

}
