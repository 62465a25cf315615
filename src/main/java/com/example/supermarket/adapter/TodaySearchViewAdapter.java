/*
 * Lays out SearchTypeVO category names three to a row, so row position p shows entries 3p, 3p+1
 * and 3p+2. The last row may be partial, in which case its last visible cell gets a "......"
 * suffix and a color_ff background and the unused cells are hidden. Clicking a cell calls
 * showdata, which switches TodayFragment from the keyword panel to the market list, records the
 * click through AppTools, sets the fragment's category and starts its loading thread. The
 * constructor casts its Context to Activity in order to read the screen width.
 */
package com.example.supermarket.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.supermarket.R;
import com.example.supermarket.fragement.TodayFragment;
import com.example.supermarket.util.AppTools;
import com.example.view.CustomTextView;
import com.example.vo.SearchTypeVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TodaySearchViewAdapter extends BaseAdapter {
	public List<SearchTypeVO> mLists;
	private LayoutInflater mInflater;
	private Context mContext;
	TodayFragment fragment;
	/**
	 * 屏幕宽度
	 */
	int w;
	public boolean flag = false;
	public TodaySearchViewAdapter(Context pContext,
			List<SearchTypeVO> list,TodayFragment fragment) {
		super();
		mContext = pContext;
		// The Context passed in must be an Activity, or this cast throws.
		w = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
		mInflater = LayoutInflater.from(mContext);
		mLists = list;
		this.fragment=fragment;
	}

	/**
	 * Rounds up to whole rows; for example, 7 entries give 7 / 3 = 2 with remainder 1, so 3 rows.
	 */
	@Override
	public int getCount() {
		// 每行三项
		return (mLists.size() % 3) == 0 ? (mLists.size() / 3) : (mLists
				.size() / 3 + 1);
	}

	@Override
	public Object getItem(int position) {
		// This method and getItemId return no real data; clicks read mLists directly through the
		// holder's position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	int i = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = mInflater.inflate(R.layout.todaylayout_sub_item,
					null);

			holder.name1 = (CustomTextView) convertView.findViewById(R.id.text_l);
			holder.name2 = (CustomTextView) convertView.findViewById(R.id.text_m);
			holder.name3 = (CustomTextView) convertView.findViewById(R.id.text_r);
			holder.left = convertView
					.findViewById(R.id.line_left_views);
			holder.right = convertView
					.findViewById(R.id.line_right_views);
			convertView.setTag(holder);
			// The listeners are created only when a row is first inflated; they read the position
			// that each bind stores in the holder.
			final Holder myHolder = holder;
			holder.name1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					System.out.println(myHolder.name1.getText().toString());
					// The holder's position gives the row, so row 2 maps its three cells to
					// entries 6, 7 and 8.
					showdata(mLists.get(myHolder.position * 3));

				}

			});
			holder.name2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					System.out.println(myHolder.name1.getText().toString());
					showdata(mLists.get(myHolder.position * 3 + 1));

				}

			});
			holder.name3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					System.out.println(myHolder.name1.getText().toString());
					showdata(mLists.get(myHolder.position * 3 + 2));

				}

			});
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Must be set on every bind, because the listeners created at inflation read it to find
		// the row's entries.
		holder.position = position;
		// 当真实数据个数除以3的余数等于2时，只显示前两条
		if (mLists.size() - (position * 3) == 2) {
			holder.name1.setText(mLists.get(position * 3).getTypename());
			holder.right.setVisibility(View.INVISIBLE);
			holder.name3.setVisibility(View.INVISIBLE);
			holder.name2.setText(mLists.get(position * 3 + 1).getTypename() + "......");
			holder.name2.setBackgroundResource(R.color.color_ff);
			holder.name1.setBackgroundResource(R.drawable.shap_search01);
			holder.name3.setBackgroundResource(R.drawable.shap_search01);

		} else if (mLists.size() - (position * 3) == 1) {
			holder.name2.setVisibility(View.INVISIBLE);
			holder.name3.setVisibility(View.INVISIBLE);
			holder.left.setVisibility(View.INVISIBLE);
			holder.right.setVisibility(View.INVISIBLE);
			holder.name1
					.setText(mLists.get(position * 3).getTypename() + "......");
			holder.name1.setBackgroundResource(R.color.color_ff);
			holder.name2.setBackgroundResource(R.drawable.shap_search01);
			holder.name3.setBackgroundResource(R.drawable.shap_search01);
		} else {
			// A full row restores every visibility that the partial-row branches may have hidden
			// on a recycled view.
			holder.right.setVisibility(View.VISIBLE);
			holder.left.setVisibility(View.VISIBLE);
			holder.name1.setVisibility(View.VISIBLE);
			holder.name2.setVisibility(View.VISIBLE);
			holder.name3.setVisibility(View.VISIBLE);

			holder.name1.setText(mLists.get(position * 3).getTypename());
			holder.name2.setText(mLists.get(position * 3 + 1).getTypename());
			if (position * 3 == mLists.size()) {
				holder.name3.setText(mLists.get(position * 3 + 2).getTypename() + "......");
				holder.name3.setBackgroundResource(R.color.color_ff);
			}
			holder.name3.setText(mLists.get(position * 3 + 2).getTypename());
			holder.name1.setBackgroundResource(R.drawable.shap_search01);
			holder.name2.setBackgroundResource(R.drawable.shap_search01);
		}

		return convertView;
	}
/**
 * getView(0, null, null) inflates a fresh row only to pass a view to hideIM, so it needs mLists to
 * have at least one entry.
 */
public void showdata(SearchTypeVO tyvo){
	fragment.hideIM(getView(0, null, null));
	fragment.today_search.setVisibility(View.GONE);
	fragment.map_marketlist.setVisibility(View.VISIBLE);
	Map<String, String> maps = new HashMap<String, String>();
	maps.put("点击关键字", tyvo.getTypename());
	fragment.today_rtsearch.setText(tyvo.getTypename());
	AppTools.census(mContext,
			"105", maps);
	String keyword = tyvo.getTypename();
	// The category id is set and keyWord is cleared before goThread(true), so the reload reads the
	// new category.
	fragment.category_id = tyvo.getId_type();
	fragment.keyWord = "";
	AppTools.getSearch(keyword, mContext);				
	fragment.goThread(true);
}
	/**
	 * Caches the three cells and two dividers of a row, plus the row position that the click
	 * listeners read.
	 */
	static class Holder {
		CustomTextView name1, name2, name3;
		View left, right;
		int position;
	}
}
