/*
 * Shows SuperVO logos in rows of three, giving each cell's text layout one third of the screen
 * width after subtracting 60 pixels. The screen width is read once in the constructor, which casts
 * the context to an Activity. getView hides the left and right divider lines for the middle cell
 * of each row of three and shows them otherwise. The last item always keeps its right divider.
 */
package com.example.supermarket.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.supermarket.R;
import com.example.supermarket.util.MyImageLoader;
import com.example.vo.SuperVO;

import java.util.List;

public class SuperViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	public List<SuperVO> mLists;
	int w;
	public boolean flag=false;
	public SuperViewAdapter(Context pContext, List<SuperVO> lists) {
		this.mContext = pContext;
		// Throws ClassCastException unless the context is an Activity. The width is in pixels and
		// is read only here, so later changes in display width are not picked up.
		w = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		this.mInflater = LayoutInflater.from(mContext);
		this.mLists = lists;
		
	}
	@Override
	public int getCount() {
		// Prints the list size to standard output each time the list asks for its count.
		System.out.println(mLists.size()+"--------------------");
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.super_item, null);
			holder.upload = (ImageView) convertView.findViewById(R.id.super_logo);
			holder.bottom = convertView.findViewById(R.id.line_bottom_views);
			holder.right = convertView.findViewById(R.id.line_right_views);
			holder.left = convertView.findViewById(R.id.line_left_views);
			holder.top = convertView.findViewById(R.id.line_top_views);
			
			convertView.setTag(holder);
			holder.text_layout = (LinearLayout) convertView.findViewById(R.id.ll_show);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (mLists != null) {
			SuperVO infos = mLists.get(position);
			// With a null logo nothing is loaded, so a recycled cell keeps the image it showed
			// before.
			if (infos.getLogo() != null) {
				MyImageLoader.instance().listLoaderImages(infos.getLogo(), holder.upload, R.drawable.suermarket_logo_default);
			}
			// For a width of 1080 pixels each cell is (1080 - 60) / 3 = 340 pixels wide.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((w-60)/3,LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.text_layout.setLayoutParams(params);
			//竖中间
			if (position%3 == 1) {
				holder.right.setVisibility(View.INVISIBLE);
				holder.left.setVisibility(View.INVISIBLE);
			} else {
				holder.right.setVisibility(View.VISIBLE);
				holder.left.setVisibility(View.VISIBLE);
			}
			// With five items, position 4 is a middle cell, so its left line stays hidden but its
			// right line is shown again because it is last.
			if (position == mLists.size() - 1) {
				holder.right.setVisibility(View.VISIBLE);
			}
			
		}
		return convertView;
	}

	static class Holder {
		ImageView upload;
		private View top, bottom, left, right;
		private LinearLayout text_layout;

	}
}
