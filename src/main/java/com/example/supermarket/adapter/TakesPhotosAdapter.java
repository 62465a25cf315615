/*
 * Binds a list of string maps to market rows, reading the keys "market_name", "distance", "logo"
 * and "backrate". The distance gets "km" appended, the logo loads through MyImageLoader with a
 * default drawable, and the backs view is shown only when a backrate is present. A missing or
 * empty value skips its setter, so recycled rows can keep an earlier row's values, except that
 * backs is hidden again.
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

public class TakesPhotosAdapter extends BaseAdapter {
	private Context		context;
	public List<Map<String,String>>	list;
	private LayoutInflater flater;
	
	public TakesPhotosAdapter(Context context, List<Map<String,String>> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Allocated on every call, then replaced by the tagged holder when a row is recycled.
		ViewHolder holder = new ViewHolder();
        if (convertView == null) {
        	convertView = flater.inflate(R.layout.takephotos_item_view, null);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.marketitem);
			holder.marketname = (TextView) convertView.findViewById(R.id.marketname);
			holder.distance   = (TextView) convertView.findViewById(R.id.distance);
			holder.back	 = (TextView) convertView.findViewById(R.id.backstext);
			holder.backs 	 = (TextView) convertView.findViewById(R.id.backs);
			convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each key is read again for every check; a null or empty value leaves the previous text.
        if (list.get(position).get("market_name") != null && !list.get(position).get("market_name").equals("")) {
        	holder.marketname.setText(list.get(position).get("market_name"));
		}
        if (list.get(position).get("distance") != null && !list.get(position).get("distance").equals("")) {
        	// The raw string is joined with "km" unchanged, so "1.2" shows as "1.2km" with no
        	// rounding or unit conversion.
        	holder.distance.setText(list.get(position).get("distance")+"km");
		}
        
		String photo = list.get(position).get("logo");
		if (photo != null && !photo.equals("")) {
			// Rows without a logo skip loading and keep whatever image the recycled view held.
			MyImageLoader.instance().listLoaderImages(photo, holder.logoImage, R.drawable.suermarket_logo_default);
		}
		// backs is visible only with a non-empty backrate; when it is hidden, back keeps its old
		// text.
		if (list.get(position).get("backrate") != null && !list.get(position).get("backrate").equals("")) {
        	holder.backs.setVisibility(View.VISIBLE);
        	holder.back.setText(list.get(position).get("backrate"));
		}else {
			holder.backs.setVisibility(View.GONE);
		}
		return convertView;
	}
	static class ViewHolder {
		public TextView 	marketname,distance,back,	backs;
		public ImageView 	logoImage;
	}
}
