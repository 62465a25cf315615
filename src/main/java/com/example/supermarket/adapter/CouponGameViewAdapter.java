/*
 * Fills game list rows from string maps, reading the "name", "logo" and "firendcount" keys. Each
 * value is applied only when present and non-empty, so a recycled row whose map lacks a value
 * keeps its old text or image. The logo goes through MyImageLoader together with a default logo
 * resource. Views are looked up once per inflated row and kept in a Holder stored as the view's
 * tag.
 */
package com.example.supermarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;

import java.util.List;
import java.util.Map;

/*
 * 活动 列表适配
 */
public class CouponGameViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	public boolean flag = false;
	public List<Map<String, String>> mLists;
	


	public CouponGameViewAdapter(Context pContext,
			 List<Map<String, String>> list) {
		mContext = pContext;
		mInflater = LayoutInflater.from(mContext);
		this.mLists = list;
	
	}
	public int getCount() {
		return mLists.size();
	}

	public Object getItem(int position) {
		return mLists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// Only a fresh inflation looks up child views; a recycled view hands back its Holder
		// through getTag.
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(
					R.layout.coupon_game_item, null);

			holder.game_logo = (ImageView) convertView
					.findViewById(R.id.gamelogo);
			holder.game_name = (TextView) convertView.findViewById(R.id.gamename);
			holder.game_friend = (TextView) convertView.findViewById(R.id.friend_number);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Null or empty name leaves the previous text on a recycled row.
		if (mLists.get(position).get("name")!=null&&!mLists.get(position).get("name").equals("")) {
			holder.game_name.setText(mLists.get(position).get("name"));
		}
		// ===图片加载
		if (mLists.get(position).get("logo")!=null&&!mLists.get(position).get("logo").equals("")) {
			String photo = mLists.get(position).get("logo");
			 // The default logo resource is handed to the loader along with the url and target
			 // view.
			 MyImageLoader.instance().listLoaderImages(photo, holder.game_logo, R.drawable.suermarket_logo_default);
		}
		
		// The key is read exactly as spelled, so the maps must use "firendcount" for the friend
		// count to appear.
		if (mLists.get(position).get("firendcount")!=null&&!mLists.get(position).get("firendcount").equals("")) {
			holder.game_friend.setText(mLists.get(position).get("firendcount"));
		}

		return convertView;
	}

	/**
	 * Cached per row view to avoid repeated findViewById calls.
	 */
	static class Holder {
		ImageView game_logo;
		TextView game_name;
		TextView game_friend;
	

	}

	
}
