/*
 * Shows advertisement images from an AdVO list and routes taps on them. Each image view is tagged
 * with its position and shares one click listener. On a tap, go_type "1" opens AdWebActivity with
 * go_to_value as the "adurl" extra, "2" opens MarketGoodsDeatileActivity with it as "id_active",
 * and any other non-null go_type with a non-null go_to_value passes that value to
 * MainActivity.changeTabMys. A null go_type does nothing.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.supermarket.MainActivity;
import com.example.supermarket.R;
import com.example.supermarket.collect.AdWebActivity;
import com.example.supermarket.map.MarketGoodsDeatileActivity;
import com.example.supermarket.util.MyImageLoader;
import com.example.vo.AdVO;

import java.util.List;

/*
 * 广告图片 列表适配
 */
public class ImagesAdapter extends BaseAdapter {
	public List<AdVO> adlist;
	private Context mContext;
	private LayoutInflater mInflater;

	public ImagesAdapter(Context pContext, List<AdVO> adlist) {
		mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
		this.adlist = adlist;

	}

	public int getCount() {
		return adlist.size();
	}

	public Object getItem(int position) {
		return adlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.ad_one, null);

			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.imgView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rewritten on each bind so that a recycled view reports its current position to the click
		// listener.
		holder.logoImage.setTag(position);
		
		holder.logoImage.setOnClickListener(adListerner);

		// ===图片加载
		if (adlist != null) {
			AdVO vo = adlist.get(position);
			// An ad without an image url leaves the recycled view's earlier picture in place.
			if (vo.getImg() != null) {
				String photo = vo.getImg();
				MyImageLoader.instance().listLoaderImage(photo,
						holder.logoImage, 0);
			}

		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView logoImage;
	}

	private View.OnClickListener adListerner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Recovers the row index stored as the view's tag.
			int c = Integer.parseInt(String.valueOf(v.getTag()));

			if (adlist != null) {

				AdVO vo = adlist.get(c);

				// A null go_type means the tap has no target.
				if (vo.getGo_type() != null) {

					if(vo.getGo_type().equals("1")){
						
						Intent adintent = new Intent(mContext,AdWebActivity.class);
						adintent.putExtra("adurl", vo.getGo_to_value());
						
						// Starting an activity from mContext needs an Activity context; any other
						// Context requires FLAG_ACTIVITY_NEW_TASK, which is not set here.
						mContext.startActivity(adintent);

					}else if(vo.getGo_type().equals("2")){
						
						Intent mrket_intent = new Intent(mContext,MarketGoodsDeatileActivity.class);
						mrket_intent.putExtra("id_active", vo.getGo_to_value());
						mContext.startActivity(mrket_intent);

					}else if(vo.getGo_to_value() !=null){
						
						if(vo.getGo_to_value().equals("1")){
							
							MainActivity.changeTabMys(vo.getGo_to_value());
						}else if(vo.getGo_to_value().equals("2")){
							
							MainActivity.changeTabMys(vo.getGo_to_value());
							
						}else{
							
							MainActivity.changeTabMys(vo.getGo_to_value());
						}

					}

				}

			}
		}
	};

}
